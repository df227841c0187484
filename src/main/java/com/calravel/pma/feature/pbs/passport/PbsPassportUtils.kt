/*
 * Opens the URL from the pbs_passport_learn_more_url string with an ACTION_VIEW intent, so the
 * system picks the app that shows it.
 */
package com.calravel.pma.feature.pbs.passport

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calravel.R

object PbsPassportUtils {
    @JvmStatic
    fun startLearnMore(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.pbs_passport_learn_more_url))))
    }
}
