/*
 * Lists stored transactions from the transactions provider and lets the user delete them or open
 * one read-only. onCreate loads the detail and encryption maps, then binds a managed cursor to a
 * SimpleCursorAdapter with a custom view binder. Deleting a row shows progress dialog 502 and runs
 * a DeleteHistoryTask. The task reports back through onDeleteTaskFinished, which dismisses the
 * dialog and requeries. A running task is carried across configuration changes in
 * TxnHistoryRetainedState. Opening an entry from a child result launches the form activity with
 * the previous and next transaction ids.
 */
package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import gov.hk.ogcio.tellme1823.providers.TxnDataContract;
import gov.hk.ogcio.tellme1823.providers.TxnsContract;
import gov.hk.ogcio.tellme1823.tasks.DeleteHistoryTask;

public class TxnHistoryListActivity extends ServiceCheckListActivity {
	/**
	 * Columns read from the provider; _id is required by the cursor adapter.
	 */
	private static final String[] historyProjection = new String[]{"_id", "submit_time", "refno"};
	/**
	 * Matched by index to displayViewIds: submit_time to the time view, refno to the reference
	 * view, and _id to the delete button.
	 */
	private static final String[] displayColumns = new String[]{"submit_time", "refno", "_id"};
	private static final int [] displayViewIds = new int[]{R.id.list_item_txn_history_submit_time, R.id.list_item_txn_history_refno, R.id.list_item_btn_delete};
	private ViewGroup rootLayout;
	private SimpleCursorAdapter historyAdapter;
	DeleteHistoryTask deleteTask;
	boolean askedForLocationTracking = false;
	boolean agreedToTrackLocation = false;
	ViewGroup contextItemView = null;
	/**
	 * Keyed by the Long txn_id from the data provider; filled once in onCreate.
	 */
	Map txnDetails = new HashMap();
	Map txnEncryptFlags = new HashMap();
	private boolean euDialogRunning = false;

	
	private void restoreRetainedState(TxnHistoryRetainedState savedState) {		
		if (savedState.deleteTask != null) {
			deleteTask = savedState.deleteTask;
			deleteTask.setActivity(this);
		}
	}

	/**
	 * The confirm action sits on the negative button; the positive button has no listener and only
	 * dismisses the dialog.
	 */
	private Dialog createClearAllDialog() {
		AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);

		confirmDialogBuilder.setTitle(R.string.dlg_confirm_clear_all_history_title);
		confirmDialogBuilder.setMessage(R.string.dlg_confirm_clear_all_history_msg);
		confirmDialogBuilder.setPositiveButton(R.string.dlg_confirm_clear_all_history_pos, null);
		confirmDialogBuilder.setNegativeButton(R.string.dlg_confirm_clear_all_history_neg, new TxnClearAllConfirmListener(this));

		return confirmDialogBuilder.create();
	}

	private Dialog createDeleteProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
	
		String progressMsg = getResources().getString(R.string.dlg_delete_history_in_progress_msg);
	
		progressDialog.setMessage(progressMsg);
		// Not cancelable, so it stays up until onDeleteTaskFinished removes it.
		progressDialog.setCancelable(false);
	
		return progressDialog;
	}

	/**
	 * Its message is set to the row's reference number in onPrepareDialog; the empty string here
	 * only creates the message view.
	 */
	private Dialog createRemoveItemDialog() {
		AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);

		confirmDialogBuilder.setTitle(R.string.menu_remove_history);
		confirmDialogBuilder.setMessage("");
		confirmDialogBuilder.setPositiveButton(R.string.dlg_confirm_clear_all_history_pos, null);
		confirmDialogBuilder.setNegativeButton(R.string.dlg_confirm_clear_all_history_neg, new TxnDeleteConfirmListener(this));

		return confirmDialogBuilder.create();
	}

	private void loadTxnMaps(){
		Uri uri = TxnDataContract.txnDataUri;
		String[] projection = new String[]{"txn_id", "details", "isEncrypt"};
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		
		if(cursor != null){
			cursor.moveToFirst();
			// An empty cursor runs the loop zero times; a repeated txn_id overwrites the earlier
			// entry in both maps.
			for(int i=0;i<cursor.getCount();i++){
				txnDetails.put(cursor.getLong(0), cursor.getString(1));
				txnEncryptFlags.put(cursor.getLong(0), cursor.getInt(2));
				cursor.moveToNext();
			}
			
			cursor.close();
		}
	}


	/**
	 * A null output means success and requeries the list; any other value is error text shown in a
	 * long toast.
	 */
	public void onDeleteTaskFinished(String output) {
		// removeDialog discards the dialog instead of only hiding it, so the next delete builds a
		// fresh one.
		removeDialog(502);
		deleteTask = null;
		
		if (output != null) {
			String msg = getResources().getString(R.string.msg_clear_history_failed, output);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		else {
			historyAdapter.getCursor().requery();
		}
	}

	@Override
	protected void onExit() {
		Intent intent = new Intent();

		intent.putExtra("gov.hk.ogcio.tellme1823.extra.quitapp", true);

		setResult(Activity.RESULT_OK, intent);
		finish();				
	}

	@Override
	protected void onContentReady() {
		Intent intent = new Intent();

		intent.putExtra("gov.hk.ogcio.tellme1823.extra.quitapp", false);

		setResult(Activity.RESULT_OK, intent);
		finish();		
	}

	@Override
	protected void turnOnDialogRunningFlag() {
		Log.i("TxnHistoryListActivity", "EUTurnOnDialogRunningFlag");
		this.euDialogRunning = true;		
	}

	@Override
	protected void turnOffDialogRunningFlag() {
		Log.i("TxnHistoryListActivity", "EUTurnOffDialogRunningFlag");
		this.euDialogRunning = false;
	}
	
	@Override
	protected void onReset() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Restores the list view and title first, because the resultCode 1 branch below hides them
		// while the form opens.
		rootLayout.setVisibility(View.VISIBLE);
		setTitle(getResources().getString(R.string.txn_history_list_act_name));

		switch (requestCode) {
			case 101:	
				// A child finishing with RESULT_OK closes this list as well.
				if (resultCode == Activity.RESULT_OK)
					finish();
				else if (resultCode == 1) {
					rootLayout.setVisibility(View.GONE);
					setTitle("");
					
					long txnId = data.getLongExtra("gov.hk.ogcio.tellme1823.extra.txn_id", -1L);
					
					if (txnId != -1L) {
						Long nextId = -1L;
						Long prevId = -1L;
						Uri uri = TxnsContract.txnsUri;
						String[] projection = new String[]{"_id"};						
						Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
						
						if(cursor != null){
							// find the neighbouring transactions of the selected one
							cursor.moveToFirst();
							// Leaves the cursor on the selected row. Example: ids 4, 7, 9 and
							// txnId 7 stop at the second row, giving prevId 4 and nextId 9. On the
							// first row prevId stays -1, and on the last row nextId stays -1.
							for(int i=0;i<cursor.getCount();i++){								
								if(cursor.getLong(0) == txnId)
									break;
								else
									cursor.moveToNext();
							}								
							
							if(!cursor.isFirst()){
								cursor.moveToPrevious();
								prevId = cursor.getLong(0);
								cursor.moveToNext();								
							}
							
							if(!cursor.isLast()){
								cursor.moveToNext();
								nextId = cursor.getLong(0);
								cursor.moveToPrevious();								
							}
							cursor.close();
							Intent intent = new Intent(getApplicationContext(), MainFormActivity.class);									

							intent.putExtra("gov.hk.ogcio.tellme1823.extra.read_only", true);
							intent.putExtra("gov.hk.ogcio.tellme1823.extra.txn_id", txnId);
							intent.putExtra("gov.hk.ogcio.tellme1823.extra.prevtxn_id", prevId);
							intent.putExtra("gov.hk.ogcio.tellme1823.extra.nexttxn_id", nextId);
							intent.putExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", askedForLocationTracking);
							intent.putExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", agreedToTrackLocation);
							// Uses the same request code, so the form's result comes back through
							// this same switch.
							startActivityForResult(intent, 101);										
						}
					}
				}
				break;

			default:
				// Other request codes are left to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_remove_history) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	
			if (menuInfo != null) {
				// Shows the progress dialog before the task starts so it is up while the deletion
				// runs.
				showDialog(502);
				deleteTask = new DeleteHistoryTask(this);
				// menuInfo.id is the adapter's row id, which is the _id of the long-pressed
				// transaction, passed as a string.
				deleteTask.execute(Long.toString(menuInfo.id));
				return true;
			}
		}
	
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.loadLanguagePreference(this);
		loadTxnMaps();
		Intent intent = getIntent();
		
		// After recreation the flags come from the Bundle; on first launch they come from the
		// caller's intent extras.
		if (savedInstanceState != null) {
			askedForLocationTracking = savedInstanceState.getBoolean("ASKED_FOR_LOCATION_TRACKING");
			agreedToTrackLocation = savedInstanceState.getBoolean("AGREED_TO_TRACK_LOCATION");
			euDialogRunning = savedInstanceState.getBoolean("EU_DIALOG_IS_RUNNING_FLAG");
		}
		else {
			askedForLocationTracking = intent.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", false);
			agreedToTrackLocation = intent.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", false);
		}

		TxnHistoryRetainedState retainedState = (TxnHistoryRetainedState) getLastNonConfigurationInstance();
		
		if (retainedState != null)
			restoreRetainedState(retainedState);

		setContentView(R.layout.view_txn_history);

		rootLayout = (ViewGroup) findViewById(R.id.list_txn_history_root);
		
		setTitle(getResources().getString(R.string.txn_history_list_act_name));
		// managedQuery lets the activity manage the cursor's lifecycle; the same cursor is later
		// requeried after a delete.
		Cursor cursor = managedQuery(TxnsContract.txnsUri, historyProjection, null, null, null);
		historyAdapter = new SimpleCursorAdapter(this, R.layout.list_item_txn_history, cursor, displayColumns, displayViewIds);
		historyAdapter.setViewBinder(new TxnHistoryViewBinder(this));
	
		getListView().setOnItemClickListener(new TxnHistoryItemClickListener(this));
		setListAdapter(historyAdapter);
		registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.txn_history_context_menu, menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case 501:
				dialog = createClearAllDialog();
				break;
			case 502:
				dialog = createDeleteProgressDialog();
				break;
			// Dialog 5030 is built only while a row view is remembered; otherwise it falls through
			// to the superclass.
			case 5030:
				if (contextItemView != null)
					dialog = createRemoveItemDialog();
				break;
		}
		
		if (dialog == null)
			dialog = super.onCreateDialog(id);
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.txn_history_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
		
		switch (item.getItemId()) {
			case R.id.menu_clear_all_history:
				showDialog(501);
				processed = true;
				break;
			default:
				processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Reloads the language preference each time a dialog is shown, so its text matches the
		// current setting.
		AppUtils.loadLanguagePreference(this);
		
		switch (id) {
			case 5030:
				// Copies the reference number shown in the remembered row into the confirmation
				// message.
				TextView txt = (TextView)contextItemView.findViewById(R.id.list_item_txn_history_refno);
				((AlertDialog)dialog).setMessage(txt.getText());
				break;
			default:
				super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false when the list is empty hides the options menu, so clear-all is only
		// offered when there are entries.
		return (getListAdapter().getCount() == 0) ? false : super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {		
	    TxnHistoryRetainedState stateToKeep = new TxnHistoryRetainedState(this);
	    
	    // Only a task that is still running is handed over; a finished one is not carried into the
	    // new instance.
	    if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING)
	    	stateToKeep.deleteTask = deleteTask;
	    
	    return stateToKeep;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Same keys that onCreate reads back when savedInstanceState is not null.
		outState.putBoolean("ASKED_FOR_LOCATION_TRACKING", askedForLocationTracking);
		outState.putBoolean("AGREED_TO_TRACK_LOCATION", agreedToTrackLocation);
		outState.putBoolean("EU_DIALOG_IS_RUNNING_FLAG", euDialogRunning);
		super.onSaveInstanceState(outState);
	}
}
