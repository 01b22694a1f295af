/*
 * Runs when an AlertDialog appears and resizes its positive and negative buttons so they share the
 * button row equally. AlertDialog.getButton returns null until the dialog has been shown, which is
 * why this work is done in an OnShowListener and not when the dialog is built.
 */
package gov.hk.ogcio.tellme1823;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

class ButtonLayoutShowListener implements DialogInterface.OnShowListener {

    private final AlertDialog dialog;

    private final MainFormActivity activity;

    ButtonLayoutShowListener(MainFormActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button pButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button nButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // The cast assumes the buttons sit in a LinearLayout; giving both weight 1 at full width
        // makes them split the row evenly.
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
        // Setting the params back requests a relayout so the new weights take effect.
        pButton.setLayoutParams(posParams);
        nButton.setLayoutParams(negParams);
    }
}
