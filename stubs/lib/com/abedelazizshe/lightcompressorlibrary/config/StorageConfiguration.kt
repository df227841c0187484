// Stand-in for LightCompressor's config.StorageConfiguration (the library is on JitPack only)
package com.abedelazizshe.lightcompressorlibrary.config

data class StorageConfiguration(val fileName: String?, val saveAt: String?, val isExternal: Boolean = true)
