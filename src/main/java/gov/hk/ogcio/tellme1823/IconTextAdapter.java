/*
 * List adapter that shows one row per menu entry, taking the label and icon at the same position
 * from the activity's menuLabels and menuIcons lists. Rows are recycled, and a view holder stored
 * in each row's tag keeps their child views.
 */
package gov.hk.ogcio.tellme1823;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class IconTextAdapter extends BaseAdapter {

    private final MainFormActivity activity;

    IconTextAdapter(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The row count follows menuLabels, so menuIcons needs at least as many entries or getView
        // fails on the icon lookup.
        return activity.menuLabels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int pos) {
        // Items are represented only by their position; the data lives in the activity's lists.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconTextViewHolder holder;
        // A row is inflated only when no recycled view is supplied; the holder caches both child
        // views so reuse skips findViewById.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item_icon_text,
                    null);
            holder = new IconTextViewHolder(this);
            holder.label = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (IconTextViewHolder) convertView.getTag();
        }

        holder.label.setText((CharSequence) activity.menuLabels.get(position));
        holder.icon.setImageDrawable((Drawable) activity.menuIcons.get(position));
        return convertView;
    }
}
