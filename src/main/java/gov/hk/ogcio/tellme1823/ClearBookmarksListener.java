package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ClearBookmarksListener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	ClearBookmarksListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(DialogInterface dlg, int item) {
		activity.validationErrors.clear();
	}
}
