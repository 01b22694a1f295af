/*
 * Opens a history entry read-only in MainFormActivity, passing the clicked row's id as the
 * transaction ID, the previous and next IDs that the view binder stored in the row's tag, and the
 * activity's two location-tracking flags, then starts it with request code 101.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

class TxnHistoryItemClickListener implements AdapterView.OnItemClickListener {
	final TxnHistoryListActivity txnHistoryActivity;

	TxnHistoryItemClickListener(TxnHistoryListActivity activity) {
		super();
		this.txnHistoryActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, 
			int position, long id) {
		
		Intent i = new Intent(
			txnHistoryActivity.getApplicationContext(), 
			MainFormActivity.class);

		// Pass through the transaction Id.
		i.putExtra("gov.hk.ogcio.tellme1823.extra.read_only", true);
		i.putExtra("gov.hk.ogcio.tellme1823.extra.txn_id", id);

		// Pass through the previous and next TXN Ids.
		ViewGroup rl = (ViewGroup) 
			view.findViewById(R.id.list_item_txn_history_entry);
		// Each element is a neighbouring transaction ID or -1 when none exists; for example, the
		// first row gives {-1, nextId}.
		Long[] prevAndNextTxnIds = (Long[]) rl.getTag();
		i.putExtra("gov.hk.ogcio.tellme1823.extra.prevtxn_id", prevAndNextTxnIds[0]);
		i.putExtra("gov.hk.ogcio.tellme1823.extra.nexttxn_id", prevAndNextTxnIds[1]);
		
		i.putExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking",
			txnHistoryActivity.askedForLocationTracking);	
		i.putExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location",
			txnHistoryActivity.agreedToTrackLocation);	
		
		txnHistoryActivity.startActivityForResult(i, 101);
	}
}
