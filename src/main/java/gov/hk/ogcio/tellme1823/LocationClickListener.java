/*
 * Click handler for the location control that hands straight off to proceedWithLocation on the
 * form activity.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

class LocationClickListener implements View.OnClickListener {

    private final MainFormActivity activity;

    LocationClickListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.proceedWithLocation();
    }
}
