/*
 * Click handler that only shows dialog 101, the dialog the attachments control also shows when it
 * does not open the manager.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

class ShowPrimaryDialogListener implements View.OnClickListener {

    private final MainFormActivity activity;

    ShowPrimaryDialogListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showDialog(101);
    }
}
