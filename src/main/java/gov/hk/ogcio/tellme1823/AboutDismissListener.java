/*
 * Removes managed dialog 103 when the About dialog's button is clicked, so the next
 * showDialog(103) builds it afresh.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class AboutDismissListener implements DialogInterface.OnClickListener {

	final AboutActivity activity;

	AboutDismissListener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}

	@Override
	public void onClick(DialogInterface dlg, int item) {
		activity.removeDialog(103);
	}
}
