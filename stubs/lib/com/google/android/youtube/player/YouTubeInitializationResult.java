// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (a Google jar, not on Maven)
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    /**
     * Only one value here; the real enum has many, SUCCESS among them.
     */
    DEVELOPER_KEY_INVALID;

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
