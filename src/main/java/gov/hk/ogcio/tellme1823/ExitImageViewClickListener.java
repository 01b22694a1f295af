/*
 * Dialog button handler that requests garbage collection and then finishes the image view
 * activity.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ExitImageViewClickListener implements DialogInterface.OnClickListener {
    final ImageViewActivity activity;

    ExitImageViewClickListener(final ImageViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        System.gc();
        activity.finish();
    }
}
