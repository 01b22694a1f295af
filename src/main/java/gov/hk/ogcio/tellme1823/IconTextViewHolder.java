/*
 * Holds the icon and label views of one inflated menu row so the adapter can fill a recycled row
 * without looking them up again.
 */
package gov.hk.ogcio.tellme1823;

import android.widget.ImageView;
import android.widget.TextView;

class IconTextViewHolder {

    ImageView icon;

    TextView label;

    private final IconTextAdapter adapter;

    IconTextViewHolder(IconTextAdapter adapter) {
        this.adapter = adapter;
    }
}
