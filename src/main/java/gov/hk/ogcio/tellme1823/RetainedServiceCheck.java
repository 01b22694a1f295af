package gov.hk.ogcio.tellme1823;

import gov.hk.ogcio.tellme1823.tasks.ServiceCheckTask;

/**
 * Holds service check state across a configuration change of the Activity.
 */
public class RetainedServiceCheck {
    /**
     * The ServiceCheckTask being retained.
     */
    ServiceCheckTask serviceCheckTask;

    /**
     * The Activity this object came from.
     */
    final ServiceCheckPreferenceActivity owner;

    /**
     * Retain the state of a ServiceCheckTask.
     * 
     * @param owner
     *            The ServiceCheckPreferenceActivity instance.
     */
    protected RetainedServiceCheck(final ServiceCheckPreferenceActivity owner) {
        this.owner = owner;
    }
}
