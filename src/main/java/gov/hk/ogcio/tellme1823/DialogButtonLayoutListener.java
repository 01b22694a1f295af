/*
 * Dialog show hook that changes the layout of an AlertDialog's positive, negative and neutral
 * buttons so each takes weight 1 at full width and content height. It runs in onShow because
 * AlertDialog.getButton returns the buttons only once the dialog has been created.
 */
package gov.hk.ogcio.tellme1823;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

class DialogButtonLayoutListener implements DialogInterface.OnShowListener {

    final EntryFormActivity activity;
    private final AlertDialog dialog;

    DialogButtonLayoutListener(final EntryFormActivity activity, final AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);


        // The cast requires each button's parent to be a LinearLayout; with equal weights of 1,
        // the three buttons share the row's space evenly.
        LinearLayout.LayoutParams posLayoutParams = (LinearLayout.LayoutParams) positiveButton .getLayoutParams();
        posLayoutParams.weight = 1;
        posLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        posLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams negLayoutParams = (LinearLayout.LayoutParams) negativeButton .getLayoutParams();
        negLayoutParams.weight = 1;
        negLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        negLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams neuLayoutParams = (LinearLayout.LayoutParams) neutralButton .getLayoutParams();
        neuLayoutParams.weight = 1;
        neuLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        neuLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // The parameters are set back on each button so the changed values take effect in the next
        // layout pass.
        positiveButton.setLayoutParams(posLayoutParams);
        negativeButton.setLayoutParams(negLayoutParams);
        neutralButton.setLayoutParams(neuLayoutParams);
    }

}
