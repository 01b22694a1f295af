/*
 * Row delete-button handler: it stores the button's parent row as the activity's contextItemView,
 * where the delete-confirm listener later reads the button's tag, then shows confirmation dialog
 * 5030.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;
import android.view.ViewGroup;

class DeleteButtonClickListener implements View.OnClickListener {
	final TxnHistoryViewBinder viewBinder;
	
	DeleteButtonClickListener(TxnHistoryViewBinder binder) {
		super();
		this.viewBinder = binder;
	}
	
	public void onClick(View v) {
		viewBinder.activity.contextItemView = 
			(ViewGroup) v.getParent();
		viewBinder.activity.showDialog(5030);
	}
}
