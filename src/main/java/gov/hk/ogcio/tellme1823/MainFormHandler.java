/*
 * Handles messages posted to the main form. Code 1240 sets the server-error text and shows dialog
 * 1, whatever msg.obj holds. Code 1250 passes its String payload to handleMaintCheckResponse. Both
 * branches skip this UI work once the activity is finishing, and any other code is only logged.
 */
package gov.hk.ogcio.tellme1823;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class MainFormHandler extends Handler {

	final MainFormActivity activity;

	MainFormHandler(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void handleMessage(Message msg) {

		Log.i("MainFormActivity", "s: handleMessage: " + msg.toString());

		switch (msg.what) {
		case 1240:
			if (msg.obj != null) {
				activity.systemErrorMsg = activity.messages
						.getProperty("err_msg_server_error");

				if (!activity.isFinishing())
					activity.showDialog(1);
			} else {
				activity.systemErrorMsg = activity.messages
						.getProperty("err_msg_server_error");
				if (!activity.isFinishing())
					activity.showDialog(1);
			}
			break;
		case 1250:
			String msgVal = (String) msg.obj;
			if (!activity.isFinishing())
				activity.handleMaintCheckResponse(
						msgVal);
			break;
		}
		Log.i("MainFormActivity", "e: handleMessage");
	}
}
