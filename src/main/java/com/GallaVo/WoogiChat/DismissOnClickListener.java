/*
 * Closes the dialog whose button was clicked, whatever button it was, and keeps the
 * BugAlertRunnable given at construction.
 */
package com.GallaVo.WoogiChat;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
    final BugAlertRunnable owner;

    DismissOnClickListener(BugAlertRunnable o) { owner = o; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
