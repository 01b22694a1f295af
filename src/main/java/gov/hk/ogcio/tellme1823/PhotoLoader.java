package gov.hk.ogcio.tellme1823;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

import gov.hk.ogcio.tellme1823.tasks.MaintenanceCheckTask;
import gov.hk.ogcio.tellme1823.tasks.SubmitTask;

/*
 * 
 * Photo loader task.
 * 
 */
class PhotoLoader extends ActivityTaskHolder
{
	/**
	 * This duplicates the reference given to the superclass, keeping the concrete MainFormActivity
	 * type.
	 */
	final MainFormActivity activity2;
	PhotoLoader(MainFormActivity activity)
	{
		super(activity);
		activity2 = activity;
	}
	
	Bitmap thumbBitmap;
	Bitmap photoBitmap;
	String filePath = null;
	AudioRecorder listItemView;
	AudioPlayer photoView;
	
	/**
	 * Every holder field starts null or unset, and the constructor assigns none of them.
	 */
	DefaultHttpClient httpClient = null;
	SubmitTask session = null;
	ArrayList pendingItems = null;
	ArrayList resultItems = null;
	gov.hk.ogcio.tellme1823.tasks.AddressLookupTask response = null;
	MaintenanceCheckTask photoEntry;
}
