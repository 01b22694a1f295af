/*
 * Confirms clearing all history by showing dialog 502 and starting a DeleteHistoryTask, kept as
 * the activity's deleteTask.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

import gov.hk.ogcio.tellme1823.tasks.DeleteHistoryTask;

class TxnClearAllConfirmListener implements 
							DialogInterface.OnClickListener {
	final TxnHistoryListActivity txnHistoryActivity;

	TxnClearAllConfirmListener(TxnHistoryListActivity activity) {
		super();
		this.txnHistoryActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		txnHistoryActivity.showDialog(502);
		// No transaction ID is given.
		txnHistoryActivity.deleteTask = new DeleteHistoryTask(txnHistoryActivity);
		// The one-element array passes a single null parameter; a bare null would make the varargs
		// array itself null.
		txnHistoryActivity.deleteTask.execute(new String[] {null});		
	}
}
