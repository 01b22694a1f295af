/*
 * Keeps the history list activity, typed, and any running delete task in one holder built on
 * ServiceCheckTaskHolder.
 */
package gov.hk.ogcio.tellme1823;

import gov.hk.ogcio.tellme1823.tasks.DeleteHistoryTask;

class TxnHistoryRetainedState extends ServiceCheckTaskHolder {
	/**
	 * Null unless a delete task was running.
	 */
	DeleteHistoryTask deleteTask;
	final TxnHistoryListActivity txnHistoryActivity;

	TxnHistoryRetainedState(TxnHistoryListActivity activity) {
		super(activity);
		deleteTask = null;
		this.txnHistoryActivity = activity;
	}
}
