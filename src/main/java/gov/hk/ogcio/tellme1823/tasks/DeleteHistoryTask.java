/*
 * Deletes transaction history on a background thread, either every record or the one whose id is
 * the first parameter, and reports the outcome to whichever activity it is attached to.
 * doInBackground hands the parameters to deleteTxnRows, which deletes media files and then applies
 * one content-provider batch. onPostExecute passes the returned text to reportResult, which calls
 * back into the attached activity. Only one of the two activity fields is set at a time, because
 * each setActivity overload clears the other.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.os.AsyncTask;

import gov.hk.ogcio.tellme1823.AppUtils;
import gov.hk.ogcio.tellme1823.MainFormActivity;
import gov.hk.ogcio.tellme1823.TxnHistoryListActivity;
import gov.hk.ogcio.tellme1823.providers.TxnAtthContract;
import gov.hk.ogcio.tellme1823.providers.TxnDataContract;
import gov.hk.ogcio.tellme1823.providers.TxnsContract;

import java.util.ArrayList;

public class DeleteHistoryTask extends AsyncTask<String, Integer, String> {

	private TxnHistoryListActivity txnActivity;
	private MainFormActivity mainActivity;

	public DeleteHistoryTask(MainFormActivity activity){
		this.setActivity(activity);
	}
	
	public DeleteHistoryTask(TxnHistoryListActivity activity){
		this.setActivity(activity);
	}
	
	// deletes a single record (row) or all records (rows) from txn table
	// if txn_id is passed, then only the record with it is to be deleted
	// otherwise all records are to be deleted
	protected String deleteTxnRows(String... position){
		// The params array must hold at least one element. execute((String) null) takes the
		// delete-all branch, while execute("42") deletes only transaction 42.
		String txnId = position[0];
		// Stays null on success. If applyBatch throws, it holds the exception's text, which is
		// what the activity receives.
		String result = null;
		
		if (txnId == null) {
			AppUtils.deleteMediaFiles(txnActivity != null? txnActivity : mainActivity, null, null);

			// Attachment and data rows come before the txns rows in the single batch, so child
			// rows are removed before the transaction they belong to.
			ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
			opList.add(ContentProviderOperation.newDelete(
					TxnAtthContract.txnAtthsUri).build());
			opList.add(ContentProviderOperation.newDelete(
					TxnDataContract.txnDataUri).build());
			opList.add(ContentProviderOperation.newDelete(TxnsContract.txnsUri)
					.build());

			try {
				(txnActivity != null? txnActivity : mainActivity).getContentResolver().applyBatch(
						"gov.hk.ogcio.tellme1823.txnhistoryprovider", opList);
			} catch (Exception e) {
				result = e.toString();
			}
		} else {
			// For id "42" this is txnsUri with "/42" appended, which targets the single txns row.
			// The child tables are filtered by txn_id=? with the same id.
			Uri deleteUri = Uri.withAppendedPath(TxnsContract.txnsUri, txnId);
			String[] selectionArgs = { txnId };

			// Runs before the batch is applied, so it happens whether or not the batch later
			// succeeds.
			AppUtils.deleteMediaFiles(txnActivity != null? txnActivity : mainActivity, "txn_id=?", selectionArgs);

			ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();

			opList.add(ContentProviderOperation
					.newDelete(TxnAtthContract.txnAtthsUri)
					.withSelection("txn_id=?",
							selectionArgs).build());
			opList.add(ContentProviderOperation
					.newDelete(TxnDataContract.txnDataUri)
					.withSelection("txn_id=?",
							selectionArgs).build());
			opList.add(ContentProviderOperation.newDelete(deleteUri).build());

			try {
				(txnActivity != null? txnActivity : mainActivity).getContentResolver().applyBatch(
						"gov.hk.ogcio.tellme1823.txnhistoryprovider", opList);
			} catch (Exception e) {
				result = e.toString();
			}
		}

		return result;
	}

	// Every time the object is attached to a different activity
	public void setActivity(MainFormActivity activity){
		this.mainActivity = activity;
		this.txnActivity = null;
	}
	
	public void setActivity(TxnHistoryListActivity activity){
		this.txnActivity = activity;
		this.mainActivity = null;
	}
	
	/**
	 * A history-list activity takes precedence. If neither field is set, the result is not
	 * delivered to any activity.
	 */
	protected void reportResult(String result) {
		if (txnActivity != null)
			txnActivity.onDeleteTaskFinished(result);
		else
		if (mainActivity != null)
			mainActivity.onHistoryDeleteResult(result);	
		
		super.onPostExecute(result);
	}
	
	// ///////////////////////////////////////////////////////////////////
	
	@Override
	protected String doInBackground(String... params) {
		return deleteTxnRows(params);
	}

	@Override
	protected void onPostExecute(String result) {
		reportResult(result);
	}
	
}
