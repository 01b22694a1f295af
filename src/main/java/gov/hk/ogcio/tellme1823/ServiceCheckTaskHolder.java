package gov.hk.ogcio.tellme1823;

import gov.hk.ogcio.tellme1823.tasks.ServiceCheckTask;

/**
 * Holds service check state across a configuration change of the Activity.
 */
public class ServiceCheckTaskHolder {
    /**
     * The ServiceCheckTask being retained.
     */
    ServiceCheckTask serviceCheckTask;

    /**
     * The Activity this object came from.
     */
    final ServiceCheckListActivity owner;

    /**
     * Retain the state of a ServiceCheckTask.
     * 
     * @param owner
     *            The ServiceCheckListActivity instance.
     */
    protected ServiceCheckTaskHolder(final ServiceCheckListActivity owner) {
        // The owner is fixed at construction; the retained task is set later and may stay null.
        this.owner = owner;
    }
}
