/*
 * Holds one attachment row's child views, found once when AttachmentListAdapter inflates the row
 * and stored as its tag, so reused rows skip the lookups.
 */
package gov.hk.ogcio.tellme1823;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class AttachmentViewHolder {
	final AttachmentListAdapter adapter;
    ImageView thumbnail;
    TextView titleView;
    TextView typeView;
    TextView sizeView;
    TextView dateTakenView;
    TextView locationView;
    CheckBox checkBox;

	AttachmentViewHolder(AttachmentListAdapter adapter) {
		this.adapter = adapter;
	}
}
