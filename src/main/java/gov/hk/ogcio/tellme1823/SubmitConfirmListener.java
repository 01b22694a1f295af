/*
 * Confirm handler for submission that clears old validation errors and starts a
 * MaintenanceCheckTask on maintUrl, which reports back through maintHandler.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

import gov.hk.ogcio.tellme1823.tasks.MaintenanceCheckTask;

class SubmitConfirmListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    SubmitConfirmListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.validationErrors.clear();

        // Each check gets a new client from createHttpClient(true) instead of reusing the
        // activity's httpClient.
        activity.maintCheckTask = new MaintenanceCheckTask(
                activity.maintHandler,
                activity.createHttpClient(true), activity.maintUrl);
        activity.maintCheckTask.execute();
    }
}
