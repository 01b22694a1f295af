/*
 * Stops voice recording through the activity as soon as a call rings or goes off-hook; the idle
 * state matches no case and changes nothing.
 */
package gov.hk.ogcio.tellme1823;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {

	final MainFormActivity activity;

	CallStateListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
			activity.stopVoiceRecording();
			break;
		}
	}
}
