/*
 * Shows the splash layout while the inherited service check runs, then keeps the screen up for a
 * minimum time before returning a result to the caller. onMessageProcessed makes the decision. If
 * the minimum stay has not passed, it starts one SplashTask for the remaining milliseconds;
 * otherwise it finishes unless the dialog flag is set. beginTime and the dialog flag survive
 * recreation through the saved Bundle. A running SplashTask is handed to the new instance through
 * the retained non-configuration object and rebound with setActivity.
 */
package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import gov.hk.ogcio.tellme1823.tasks.SplashTask;

public class SplashScreenActivity extends ServiceCheckActivity {
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String EU_DIALOG_IS_RUNNING_FLAG = "EU_DIALOG_IS_RUNNING_FLAG";
	private static final String BEGIN_TIME_KEY = "BEGIN_TIME_KEY";

	private gov.hk.ogcio.tellme1823.tasks.SplashTask splashTask;

	private boolean euDialogRunning = false;
	/**
	 * Set at construction, then replaced in onCreate by the saved value, so the minimum stay
	 * counts from the first instance and not from a rotation.
	 */
	private long beginTime = System.currentTimeMillis();


	private void restoreRetainedState(SplashRetainedState savedState) {
		super.restoreTask(savedState);
		
		if (savedState.task != null) {
			splashTask = savedState.task;
			// Rebinds the surviving task so its callbacks reach this instance instead of the
			// destroyed one.
			splashTask.setActivity(this);
		}
	}

	protected void saveRetainedState(SplashRetainedState state) {
		super.saveTask(state);
		
		if (splashTask != null)
			state.task = splashTask;
	}

	@Override
	protected Dialog createAppUpdateDialog() {
		AppUtils.loadLanguagePreference(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.dlg_app_update_available_title);
		builder.setMessage(R.string.dlg_app_update_available_msg);

		// Not cancelable, so the user must choose either exit or update.
		builder.setCancelable(false);
		
		// The positive button gets the SplashExitClickListener and the negative button the
		// SplashUpdateClickListener.
		builder.setPositiveButton(R.string.dlg_app_update_available_pos, new SplashExitClickListener(this));
		builder.setNegativeButton(R.string.dlg_app_update_available_neg, new SplashUpdateClickListener(this));
		
		return builder.create();
	}
	
	@Override
	protected void onNotSupported() {
		Intent intent = new Intent();

		// Both result paths return RESULT_OK, so only this extra tells the caller whether to quit:
		// true here, false in onServiceError.
		intent.putExtra("gov.hk.ogcio.tellme1823.extra.quitapp", true);

		setResult(Activity.RESULT_OK, intent);
		finish();		
	}
	
	@Override
	protected void onServiceError() {
		Intent intent = new Intent();
		
		intent.putExtra("gov.hk.ogcio.tellme1823.extra.quitapp", false);
		
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected boolean isDialogRunning() {
		Log.i("SplashScreenActivity", "EUIsDialogRunning");
		// While a dialog is up, the splash screen must not finish.
		return this.euDialogRunning;
	}

	@Override
	protected void turnOnDialogRunningFlag() {
		Log.i("SplashScreenActivity", "EUTurnOnDialogRunningFlag");
		this.euDialogRunning = true;
	}
	
	@Override	
	protected void turnOffDialogRunningFlag() {
		Log.i("SplashScreenActivity", "EUTurnOffDialogRunningFlag");
		this.euDialogRunning = false;		
	}

	@Override
	protected void onMessageProcessed() {
		long currentTime = System.currentTimeMillis();
		long minStayTime = getResources().getInteger(R.integer.param_min_splash_screen_stay_msec);
		long stayMsec = currentTime - beginTime;
		
		// keep the splash screen up for the minimum stay time before leaving
		if (stayMsec < minStayTime) {
			// Example: with a 2000 ms minimum and 500 ms elapsed, the task runs for 1500 ms. The
			// null check keeps repeated calls, such as one from onResume, from starting a second
			// task.
			if (splashTask == null) {
				splashTask = new SplashTask(this);
				splashTask.execute(minStayTime - stayMsec);
				Log.i("SplashScreenActivity","m_splashTask.execute: " + (minStayTime - stayMsec) );
			}
		}
		else {
			finishUnlessDialogShown();
		}
	}
	
	/**
	 * Finishing goes through onServiceError, so the caller receives quitapp false.
	 */
	public void finishUnlessDialogShown() {
		if (! isDialogRunning())
			onServiceError();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place when the inherited setup runs.
		forceServiceCheck = true;
		AppUtils.loadLanguagePreference(this);
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			euDialogRunning = savedInstanceState.getBoolean(EU_DIALOG_IS_RUNNING_FLAG);
			beginTime = savedInstanceState.getLong(BEGIN_TIME_KEY);
		}

		SplashRetainedState retainedState = (SplashRetainedState) getLastNonConfigurationInstance();
		
		if (retainedState != null)
			restoreRetainedState(retainedState);
		
		setContentView(R.layout.view_splash_screen);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-runs the stay decision on every resume once the check is idle, so coming back after
		// the minimum stay finishes the screen.
		if (! isServiceCheckRunning()) {
			onMessageProcessed();
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {		
	    SplashRetainedState stateToKeep = new SplashRetainedState(this);
	    
	    saveRetainedState(stateToKeep);
	    
	    return stateToKeep;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EU_DIALOG_IS_RUNNING_FLAG, euDialogRunning);
		outState.putLong(BEGIN_TIME_KEY, beginTime);
	}
}
