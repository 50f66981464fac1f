package com.GallaVo.WoogiChat;

import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

/**
 * Shows unityBugAlert's message in a dialog on the current Unity activity; OK dismisses it.
 */
class BugAlertRunnable implements Runnable {
    private final String msg;

    BugAlertRunnable(String msg) {
        this.msg = msg;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(UnityPlayer.currentActivity)
            .setMessage(msg)
            .setPositiveButton("OK", new DismissOnClickListener(this))
            .show();
    }
}
