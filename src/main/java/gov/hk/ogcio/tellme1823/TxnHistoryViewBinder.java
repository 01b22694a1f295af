package gov.hk.ogcio.tellme1823;

import android.content.res.Configuration;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Locale;

// A view binder is needed to replace the default TextView
// for text with the code that converts the date string 
// into the corresponding date-time.
class TxnHistoryViewBinder implements SimpleCursorAdapter.ViewBinder {
	final TxnHistoryListActivity activity;
	
	TxnHistoryViewBinder(TxnHistoryListActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Returns true for views bound here; false lets the adapter apply its default binding.
	 */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		Configuration config = activity.getBaseContext().
				getResources().getConfiguration();
		// The configured locale decides how the submit time is formatted.
		Locale locale = config.locale;
		
		if (view.getId() == R.id.list_item_txn_history_submit_time) {
			((TextView) view).setText(
				AppUtils.formatDateTime(cursor.getString(columnIndex), locale));
			return true;

		} else if (view.getId() == R.id.list_item_txn_history_refno) {
			((TextView) view).setText(cursor.getString(columnIndex));			
			return true;
		}
		
		// Delete button.
		if (view.getId() == R.id.list_item_btn_delete) {
			Button btn = (Button) view;
			// The delete button tag holds the transaction id as a string, read back by the delete
			// confirm listener.
			btn.setTag(cursor.getString(columnIndex));
			btn.setOnClickListener(new DeleteButtonClickListener(this));
			
			// Show at most the first 80 characters of the details.
			TextView tv = null;
			String details = null;
			// The same column is read as a long to key the details and encryption flag maps.
			Long txnId = cursor.getLong(columnIndex);
			AesCipher aesCipher = new AesCipher();
			details = (String) activity.txnDetails.get(txnId);
			// Throws if there is no flag for this id, since the null Integer is unboxed.
			int encryptFlag = ((Integer) activity.txnEncryptFlags.get(txnId)).intValue();
			
			// Case for encrypted details.
			if (encryptFlag > 0) {
				try {
					// If decryption fails, the exception is only printed and the stored text is
					// shown as is.
					details = aesCipher.decrypt(details);
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// E.g. a 100-character text shows its first 80 characters plus "...".
			if (details != null && details.length() > 80) {
				details = details.substring(0, 80) + "...";
			}
			// Display.
			tv = ((TextView)((ViewGroup) view.getParent())
					.findViewById(R.id.list_item_txn_history_details));
			if (details != null && details.length() > 0) {
				tv.setText(details);
				// Views may be reused, so a row hidden for an entry without details is shown again.
				tv.setVisibility(View.VISIBLE);
			}
			// Hide the TextView if not transaction details.
			else {
				tv.setVisibility(View.GONE);				
			}			
			
			// Prepare the previous and next transaction IDs.
			// Default is -1, which means N.A..
			Long[] prevAndNextTxnIds = new Long[2];
			if (cursor.isFirst()) {
				prevAndNextTxnIds[0] = (long) -1;	// Minus one for N.A..
			} else {
				// Peek at the previous information.
				cursor.moveToPrevious();
				prevAndNextTxnIds[0] = cursor.getLong(columnIndex);
				// Restore the current state of the Cursor.
				cursor.moveToNext();
			}
			if (cursor.isLast()) {
				prevAndNextTxnIds[1] = (long) -1;	// Minus one for N.A..
			} else {
				cursor.moveToNext();
				prevAndNextTxnIds[1] = cursor.getLong(columnIndex);
				// Restore the current state of the Cursor.
				cursor.moveToPrevious();
			}
			// Pass the previous and next transaction IDs to the item 
			// click listener through the tag.
			ViewGroup rl = (ViewGroup) 
				((ViewGroup) view.getParent()).findViewById(
					R.id.list_item_txn_history_entry);
			// The item click listener reads this array from the entry's tag.
			rl.setTag(prevAndNextTxnIds);
			
			return true;
		}

		return false;
		
	}
}
