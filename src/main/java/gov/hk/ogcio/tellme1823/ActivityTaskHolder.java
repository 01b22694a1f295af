package gov.hk.ogcio.tellme1823;

import gov.hk.ogcio.tellme1823.tasks.AsyncDataLoader;
import gov.hk.ogcio.tellme1823.tasks.AsyncDataSaver;

/**
 * Holds the async saver and loader for an activity.
 */
public class ActivityTaskHolder {
	AsyncDataSaver asyncSaver;
	AsyncDataLoader asyncLoader;
	
	// Holds a reference of BaseActivity.
	final BaseActivity activity;	
	
	protected ActivityTaskHolder(BaseActivity activity) {
		super();		
		this.activity = activity;
	}
}
