// Stand-in for the YouTube Android Player API's initialization result (renamed c in the app's
// build). a(): whether the user can fix the failure; a(Activity): a dialog that tells the user.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum c {
    SUCCESS,
    SERVICE_MISSING,
    INTERNAL_ERROR;

    public boolean a() {
        return this == SERVICE_MISSING;
    }

    public Dialog a(Activity activity) {
        return new AlertDialog.Builder(activity).setMessage(toString()).setPositiveButton(android.R.string.ok, null).create();
    }
}
