package gov.hk.ogcio.tellme1823;

import gov.hk.ogcio.tellme1823.tasks.AddressLookupTask;

class TxnHistoryRetainedState extends ServiceCheckTaskHolder {
	/**
	 * Null unless a delete task was running.
	 */
	AddressLookupTask deleteTask;
	final TxnHistoryListActivity txnHistoryActivity;

	TxnHistoryRetainedState(TxnHistoryListActivity activity) {
		super(activity);
		deleteTask = null;
		this.txnHistoryActivity = activity;
	}
}
