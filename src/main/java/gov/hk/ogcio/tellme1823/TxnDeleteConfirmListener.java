/*
 * Confirms deleting one history entry: it shows dialog 502, reads the transaction ID from the
 * delete button's tag in the saved contextItemView row, clears that row reference and runs a
 * DeleteHistoryTask with the ID.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;
import android.widget.Button;

import gov.hk.ogcio.tellme1823.tasks.DeleteHistoryTask;

class TxnDeleteConfirmListener implements 
							DialogInterface.OnClickListener {
	final TxnHistoryListActivity txnHistoryActivity;

	TxnDeleteConfirmListener(TxnHistoryListActivity activity) {
		super();
		this.txnHistoryActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		txnHistoryActivity.showDialog(502);
		
		// Retrieve the TXN ID from the tag and 
		// pass as a parameter to the AsyncTask.
		Button btn = (Button) txnHistoryActivity.contextItemView
			.findViewById(R.id.list_item_btn_delete);
		// The tag holds the ID string that TxnHistoryViewBinder put on the button.
		String txnId = (String) btn.getTag();

		txnHistoryActivity.contextItemView = null;
		txnHistoryActivity.deleteTask = new DeleteHistoryTask(txnHistoryActivity);
		txnHistoryActivity.deleteTask.execute(new String[] {txnId});
	}
}
