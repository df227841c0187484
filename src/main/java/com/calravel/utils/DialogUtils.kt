/*
 * Shows a confirmation dialog whose OK button opens a messaging app or the dialer with the
 * station's donation details, and whose Cancel button just closes it. Both entry points do nothing
 * when the station or the activity is null. The intent is built before the activity check, but it
 * is started only from the dialog.
 */
package com.calravel.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.calravel.R
import com.calravel.rbm.data.Station

/** Donation dialogs of the pledge button: a confirmation that opens the SMS app or the dialer. */
object DialogUtils {
    @JvmStatic
    fun showDonationDialog(station: Station?, activity: Activity?) {
        station ?: return
        // The smsto: URI addresses the number, and sms_body prefills the message text.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + station.smsDonationNumber))
            .putExtra("sms_body", station.smsDonationText)
        show(activity ?: return, R.string.popup_donation,
            activity.getString(R.string.live_sms_donation_message, station.smsDonationText, station.smsDonationNumber), intent)
    }

    @JvmStatic
    fun showDonationPhoneDialog(station: Station?, activity: Activity?) {
        station ?: return
        // ACTION_DIAL only fills in the number in the dialer; the user still places the call, so
        // no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + station.donationPhone))
        show(activity ?: return, R.string.popup_donation_phone,
            activity.getString(R.string.live_phone_donation_message, station.donationPhone), intent)
    }

    /**
     * The intent is started only when the user taps OK.
     */
    private fun show(activity: Activity, title: Int, message: String, intent: Intent) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> activity.startActivity(intent) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
