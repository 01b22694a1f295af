/*
 * Click handler for the attachments control that either opens ManageAttachmentsActivity with the
 * current attachment lists or shows dialog 101.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class AttachmentsClickListener implements View.OnClickListener {

    private final MainFormActivity activity;

    AttachmentsClickListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The manager opens when the attachment count has reached maxAttachCount, when
        // validateAttachments(0, null) fails, or when the form is read-only; dialog 101 appears
        // only when none of these holds.
        if (activity.attachFileSizes.size() == activity.maxAttachCount ||
                !activity.validateAttachments(0, (ArrayList) null) || activity.readOnly) {
            // Open this in "manage attachments" mode
            Intent intent = new Intent(activity, ManageAttachmentsActivity.class);
            // The id, size and type lists are sent as three separate string-list extras.
            intent.putStringArrayListExtra(
                    "gov.hk.ogcio.tellme1823.extra.atth_file_id_list", activity.attachFieldIds);
            intent.putStringArrayListExtra(
                    "gov.hk.ogcio.tellme1823.extra.atth_file_size_list", activity.attachFileSizes);
            intent.putStringArrayListExtra(
                    "gov.hk.ogcio.tellme1823.extra.atth_file_type_list", activity.attachFileTypes);
            // The read-only extra is added only in read-only mode.
            if (activity.readOnly) {
                intent.putExtra("gov.hk.ogcio.tellme1823.extra.read_only",
                        true);
            }
            // Request code 5 lets the activity's result handler recognise the return from the
            // attachment manager.
            activity.startActivityForResult(intent, 5);
        } else {
            activity.showDialog(101);
        }
    }
}
