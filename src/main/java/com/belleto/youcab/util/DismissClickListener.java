/*
 * Click listener that does nothing but dismiss the dialog whose button was clicked.
 */
package com.belleto.youcab.util;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
