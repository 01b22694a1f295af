/*
 * Removes the selected attachments from the activity's parallel lists and from the view, then
 * refreshes the adapter and the summary. Positions are removed highest first, so each removal
 * leaves the lower indexes still to be removed unchanged.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

import java.util.Collections;

/*
 *
 * Remove selected files.
 *
 */
class DeleteAttachmentsClickListener implements View.OnClickListener {
	final ManageAttachmentsActivity activity;

	DeleteAttachmentsClickListener(ManageAttachmentsActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// remove from attachment field-IDs, file-sizes, and file-types
		for (Object position:activity.selectedPositions) {
			int index = Integer.parseInt(position.toString());
			activity.positionsToRemove.add(index);
		}

		// Example: removing 1 and then 3 in ascending order would take the item that had shifted
		// into index 3. Descending order removes 3 and then 1.
		Collections.sort(activity.positionsToRemove, new ReverseIntegerComparator(this));
		for (Object position:activity.positionsToRemove) {
			int ind = Integer.parseInt(position.toString());
	    	// ind is an int, so these calls use List.remove(int index), which keeps the three
	    	// lists aligned.
	    	activity.attachFieldIds.remove(ind);
	    	activity.attachFileSizes.remove(ind);
	    	activity.attachFileTypes.remove(ind);
	    	activity.removeItem(ind);
		}
		// Both lists are emptied so the next click starts with no leftover positions.
		activity.selectedPositions.clear();
		activity.positionsToRemove.clear();
    	activity.adapter.notifyDataSetChanged();	// item data changed
		activity.updateAttachmentSummary();
	}
}
