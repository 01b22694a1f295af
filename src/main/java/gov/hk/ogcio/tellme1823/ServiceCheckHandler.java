/*
 * Passes the service check task's messages to the activity: 8801 hands the body to
 * handleServiceCheckResponse, 8802 records error 101 and shows the error dialog, both skipped
 * while finishing; onMessageProcessed follows every message.
 */
package gov.hk.ogcio.tellme1823;

import android.os.Handler;
import android.os.Message;

class ServiceCheckHandler extends Handler {

	final ServiceCheckActivity activity;

	ServiceCheckHandler(ServiceCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8801:
			String jsonStr = (String) msg.obj;
			if (!activity.isFinishing()) {
				activity.handleServiceCheckResponse(jsonStr);
			}
			break;
		case 8802:
			activity.serviceCheckExceptionMsg = msg.obj != null ? ((Exception) msg.obj).toString() : "";
			activity.errorCode = 101;
			if (!activity.isFinishing()) {
				activity.showDialogAndReset(ServiceCheckActivity.DLG_SERVICE_ERROR);
			}
			break;
		}
		activity.onMessageProcessed();
	}

}
