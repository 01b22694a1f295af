/*
 * Keeps the activity's selectedPositions in step with one row's checkbox: a click adds this row's
 * position when the box is checked and removes it when cleared.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;
import android.widget.CheckBox;

class AttachmentCheckListener implements View.OnClickListener  {
	private final int position;
	final AttachmentListAdapter adapter;
	
    AttachmentCheckListener(AttachmentListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if(((CheckBox) v).isChecked()) {
            adapter.activity.selectedPositions.add(position);
        }
        else adapter.activity.selectedPositions.remove(position);
    }
}
