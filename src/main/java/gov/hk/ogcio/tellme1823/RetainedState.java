package gov.hk.ogcio.tellme1823;

import gov.hk.ogcio.tellme1823.tasks.ServiceCheckTask;

/**
 * State that retained during activity restart, e.g. due to screen orientation
 * change.
 *
 */
public class RetainedState {

	/**
	 * Stays null when no check was running at retention time.
	 */
	ServiceCheckTask serviceCheckTask;
	
	final ServiceCheckActivity activity;

	protected RetainedState(ServiceCheckActivity activity) {
		this.activity = activity;
	}

}
