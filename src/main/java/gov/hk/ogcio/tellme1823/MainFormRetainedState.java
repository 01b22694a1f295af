/*
 * Gathers the main form's captcha image and token, map image, voice recorder and player, HTTP
 * client, photo lists and its submit, delete-history and maintenance-check tasks in one object,
 * built from the form activity.
 */
package gov.hk.ogcio.tellme1823;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

import gov.hk.ogcio.tellme1823.tasks.DeleteHistoryTask;
import gov.hk.ogcio.tellme1823.tasks.MaintenanceCheckTask;
import gov.hk.ogcio.tellme1823.tasks.SubmitTask;

/*
 * 
 * Main form state retained across a configuration change.
 * 
 */
class MainFormRetainedState extends ActivityTaskHolder
{
	/**
	 * The same activity passed to the base class, kept here with its MainFormActivity type.
	 */
	final MainFormActivity formActivity;
	MainFormRetainedState(MainFormActivity activity)
	{
		super(activity);
		formActivity = activity;
	}
	
	Bitmap captchaBitmap;
	Bitmap mapImage;
	String captchaToken = null;
	AudioRecorder voiceRecorder;
	AudioPlayer voicePlayer;
	
	DefaultHttpClient httpClient = null;
	SubmitTask formSubmitTask = null;
	ArrayList photoAddresses = null;
	ArrayList photoInfos = null;
	DeleteHistoryTask deleteHistoryTask = null;
	MaintenanceCheckTask maintCheckTask;
}
