package gov.hk.ogcio.tellme1823;

import gov.hk.ogcio.tellme1823.tasks.AddressLookupTask;

class TxnHistoryLoadTask extends ServiceCheckTaskHolder {
	/**
	 * Null until a load is started.
	 */
	AddressLookupTask loadTask;
	final TxnHistoryListActivity txnHistoryActivity;

	TxnHistoryLoadTask(TxnHistoryListActivity activity) {
		super(activity);
		loadTask = null;
		this.txnHistoryActivity = activity;
	}
}
