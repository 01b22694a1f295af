/*
 * Sleeps in the background for the first value passed to execute. Then, on the UI thread, it asks
 * the splash activity to finish unless a dialog is shown. setActivity lets the activity reference
 * be replaced before the delay ends.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.os.AsyncTask;

import gov.hk.ogcio.tellme1823.SplashScreenActivity;

public class SplashTask extends AsyncTask<Long, Integer, Void> {
    private SplashScreenActivity activity;

    public SplashTask(SplashScreenActivity activity) {
    	setActivity(activity);
    }

    protected Void waitDelay(Long... delays) {
    	// Only the first value is used, as a millisecond delay; execute must be given at least one
    	// value.
    	Long delay = delays[0];
    	
    	try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
		}
        return null;
    }

    public void setActivity(SplashScreenActivity activity) {
        this.activity = activity;
    }
    
    protected void finishSplash(Void ret) {
        super.onPostExecute(ret);
        activity.finishUnlessDialogShown();
    }
    
	@Override
	protected Void doInBackground(Long... params) {
		return waitDelay(params);
	}

    @Override
    protected void onPostExecute(Void ret) {
        finishSplash(ret);
    }
}
