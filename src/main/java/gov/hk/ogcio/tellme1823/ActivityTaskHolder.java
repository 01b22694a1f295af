/*
 * Groups a picasa task and an attachment task with the BaseActivity passed at construction; this
 * class never assigns the task fields, so they stay null until code elsewhere in the package sets
 * them.
 */
package gov.hk.ogcio.tellme1823;

import gov.hk.ogcio.tellme1823.tasks.ProcessAttachmentTask;
import gov.hk.ogcio.tellme1823.tasks.ProcessPicasaTask;

public class ActivityTaskHolder {
	ProcessPicasaTask picasaTask;
	ProcessAttachmentTask attachmentTask;
	
	// Holds a reference of BaseActivity.
	final BaseActivity activity;	
	
	protected ActivityTaskHolder(BaseActivity activity) {
		super();		
		this.activity = activity;
	}
}
