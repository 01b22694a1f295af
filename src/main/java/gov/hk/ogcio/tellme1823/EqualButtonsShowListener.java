/*
 * Makes the positive and negative buttons of an AlertDialog equal in width once it is shown. The
 * buttons can be looked up only after show, so the layout change is applied from this
 * OnShowListener.
 */
package gov.hk.ogcio.tellme1823;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

class EqualButtonsShowListener implements DialogInterface.OnShowListener {

    private final AlertDialog dialog;

    private final MainFormActivity activity;

    EqualButtonsShowListener(MainFormActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button pButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button nButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Weight 1 on both buttons at full width in their LinearLayout row gives each half the
        // space, whatever their label lengths.
        LinearLayout.LayoutParams posParams = (LinearLayout.LayoutParams)
                pButton.getLayoutParams();
        posParams.weight = 1;
        posParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        posParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams negParams = (LinearLayout.LayoutParams)
                nButton.getLayoutParams();
        negParams.weight = 1;
        negParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        negParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The edited params must be set back on the views for the new weights to be applied.
        pButton.setLayoutParams(posParams);
        nButton.setLayoutParams(negParams);
    }
}
