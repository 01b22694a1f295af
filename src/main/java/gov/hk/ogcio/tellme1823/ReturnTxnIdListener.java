/*
 * Ends the form screen, returning prevTxnId under the txn_id extra with result code 1 to the
 * activity that started it for a result.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.view.View;

class ReturnTxnIdListener implements View.OnClickListener {

	final MainFormActivity activity;

	ReturnTxnIdListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(View v) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("gov.hk.ogcio.tellme1823.extra.txn_id", activity.prevTxnId);
		activity.setResult(1, returnIntent);
		activity.finish();
	}
}
