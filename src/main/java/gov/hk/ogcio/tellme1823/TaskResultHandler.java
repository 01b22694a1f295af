/*
 * Routes worker results to the service-check list activity on the handler's thread. Code 8801
 * carries a response string, and code 8802 carries an optional Exception. Results are passed on
 * only while the activity is not finishing. onReset runs after every message, including messages
 * with unknown codes.
 */
package gov.hk.ogcio.tellme1823;

import android.os.Handler;
import android.os.Message;

class TaskResultHandler extends Handler {
	final ServiceCheckListActivity activity;
	
	TaskResultHandler(ServiceCheckListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message server_msg) {	
		switch(server_msg.what) {
		case 8801: {
			String response = (String) server_msg.obj;

			if (!activity.isFinishing())
				activity.handleServiceCheckResponse(response);	
			
			break;
		}
		case 8802: {
			// Stays empty when no Exception object came with the message.
			String exceptionMsg = "";
			
			if (server_msg.obj != null)
				exceptionMsg =((Exception)server_msg.obj).toString();
			
			activity.exceptionMessage = exceptionMsg;
			activity.errorCode = 101;
			if (!activity.isFinishing())
				activity.showServiceCheckDialog(ServiceCheckListActivity.DIALOG_SERVICE_ERROR);
		    
			break;
		}
		}
		
		activity.onReset();
	}
}
