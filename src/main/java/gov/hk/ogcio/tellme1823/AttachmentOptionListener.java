/*
 * Starts the attachment source picked in a dialog, taking the request code and intent at the same
 * index from menuRequestCodes and menuIntents, which must stay aligned with the dialog's items.
 * The result comes back to the activity under that request code.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class AttachmentOptionListener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	AttachmentOptionListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int requestCode = activity.menuRequestCodes.get(which);
		Intent intent = activity.menuIntents.get(which);

		if (requestCode == 1) {
			// For request code 1, the start time is recorded in whole seconds before the camera
			// intent is prepared.
			activity.cameraStartTime = System.currentTimeMillis() / 1000;
			activity.prepareCameraIntent(intent);
		} else if (requestCode == 5) {
			// Request code 5 also passes the location consent and the three attachment lists, so
			// the screen it opens gets the current attachments.
			intent.putExtra(
					"gov.hk.ogcio.tellme1823.extra.agreed_to_track_location",
					activity.agreedToTrackLocation);
			// use addition pass file to intent.
			intent.putStringArrayListExtra(
					"gov.hk.ogcio.tellme1823.extra.atth_file_id_list",
					activity.attachFieldIds);
			intent.putStringArrayListExtra(
					"gov.hk.ogcio.tellme1823.extra.atth_file_size_list",
					activity.attachFileSizes);
			intent.putStringArrayListExtra(
					"gov.hk.ogcio.tellme1823.extra.atth_file_type_list",
					activity.attachFileTypes);
		}
		activity.startActivityForResult(intent, requestCode);
		Log.i("MainFormActivity",
				"in buildAttachmentOptionDialog ------------   "
						+ requestCode);
	}
}
