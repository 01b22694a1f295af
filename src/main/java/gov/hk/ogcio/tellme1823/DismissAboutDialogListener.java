/*
 * When the dialog button is pressed, removes dialog 104 from the About screen and then calls
 * restartActivity on that screen.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/*
 *
 * Remove about app dialog.
 *
 */
class DismissAboutDialogListener implements DialogInterface.OnClickListener
{
	final AboutActivity activity;

	DismissAboutDialogListener(AboutActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		activity.removeDialog(104);
		activity.restartActivity();
	}
}
