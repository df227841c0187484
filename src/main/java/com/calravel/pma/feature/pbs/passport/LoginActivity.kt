/*
 * Shows a single text view holding the pbs_passport_login_unavailable string as its whole content;
 * start opens it from any given context.
 */
package com.calravel.pma.feature.pbs.passport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.calravel.R

// No PBS Passport sign-in service here: the screen says so
class LoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.pbs_passport_login_unavailable) })
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
