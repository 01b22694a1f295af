package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

import gov.hk.ogcio.tellme1823.tasks.DeleteHistoryTask;

/**
 * Shows dialog 502, then deletes this history record by transaction id.
 */
class DeleteHistoryListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    DeleteHistoryListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showDialog(502);
        // The id is passed as a decimal string, the task's execute argument.
        String idstr = Long.toString(activity.txnId);
        // A fresh task is created on every click and stored in the activity's field, replacing any
        // earlier one held there.
        activity.deleteHistoryTask = new DeleteHistoryTask(activity);
        activity.deleteHistoryTask.execute(idstr);
        // Now wait and see what happens
    }
}
