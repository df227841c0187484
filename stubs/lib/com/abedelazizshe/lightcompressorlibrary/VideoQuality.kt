// Stand-in for LightCompressor's VideoQuality (the library is on JitPack only)
package com.abedelazizshe.lightcompressorlibrary

/**
 * Only VERY_LOW here; the library also has VERY_HIGH to LOW.
 */
enum class VideoQuality { VERY_LOW }
