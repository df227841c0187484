/*
 * Turns a file into a content URI served by the "<package>.fileprovider" provider.
 */
package com.calravel.pma.feature.messagerecording.data.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

fun getUriForFile(context: Context, file: File): Uri =
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
