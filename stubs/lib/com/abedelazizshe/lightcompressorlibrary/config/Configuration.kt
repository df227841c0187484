// Stand-in for LightCompressor's config.Configuration (the library is on JitPack only)
package com.abedelazizshe.lightcompressorlibrary.config

import com.abedelazizshe.lightcompressorlibrary.VideoQuality

data class Configuration(val quality: VideoQuality, val isMinBitrateCheckEnabled: Boolean)
