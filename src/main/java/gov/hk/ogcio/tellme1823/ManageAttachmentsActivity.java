/*
 * Shows a report's attachments as a list and returns the edited attachment lists to the caller.
 * The inherited id, size and type lists (attachFieldIds, attachFileSizes, attachFileTypes) are the
 * data that gets returned. A set of display lists (thumbnails, titles and others) is kept at the
 * same indexes as those lists. Every attachment added appends one empty display entry, and every
 * removal drops the same index from both groups. The options menu starts capture or pick
 * activities. The context menu removes a row or opens its location on the map. When request 1001
 * returns, attachments whose content can no longer be opened are dropped.
 */
package gov.hk.ogcio.tellme1823;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import gov.hk.ogcio.tellme1823.providers.TxnAtthContract;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ManageAttachmentsActivity extends BaseActivity 
{
	private TextView attachmentSummary;
	private ListView attachmentList;
	private TextView emptyView;
	private Button deleteButton;
	AttachmentListAdapter adapter;
	
	// Parallel to the filePaths, fields in attachFileTypes/attachFileSizes etc.
	ArrayList <Bitmap> thumbnails;
	/**
	 * Each list has one slot per attachment, at the same index as attachFieldIds. addEmptyEntry
	 * fills every list with null placeholders.
	 */
	ArrayList <String> titles, unusedSlots, mimeTypes, sizeTexts, dateTexts, locationTexts;
	ArrayList <Integer> positionsToRemove;
	ArrayList <GeoPoint> locations;
	final HashSet <Integer> selectedPositions = new HashSet <Integer> ();	
	
	/**
	 * Drops index id from every display list, so they all stay the same length. It does not touch
	 * attachFieldIds, attachFileSizes or attachFileTypes, which callers must remove from
	 * themselves at the same index. An out-of-range id throws IndexOutOfBoundsException from the
	 * first get.
	 */
	void removeItem(int id)
	{
		// The bitmap is recycled before it is removed, because once it leaves the list no
		// reference to it remains here.
		Bitmap bm = thumbnails.get(id);
		if (bm != null) 
			bm.recycle();
		
		// positionsToRemove is not touched here, though addEmptyEntry also leaves it alone, so it stays
		// empty.
		thumbnails.remove(id);   
		titles.remove(id);
		unusedSlots.remove(id);
		mimeTypes.remove(id);
		sizeTexts.remove(id);
		dateTexts.remove(id);
		locationTexts.remove(id);
		locations.remove(id);
	}
	
	/*
	 * Called from onActivityResult: drops attachments whose content can no longer be opened
	 */	
	private void removeMissingAttachments()
	{		
		ContentResolver conResolv = this.getContentResolver();		
		// The three iterators advance in lockstep. This relies on the id, size and type lists
		// having equal length, or next() throws NoSuchElementException.
		Iterator<String> iterBySid = attachFieldIds.iterator();
		Iterator<String> iterBySize = attachFileSizes.iterator();
		Iterator<String> iterByType = attachFileTypes.iterator();		
		boolean fileMissed = false;
		
		while(iterBySid.hasNext())
		{ 					
			String fieldID = iterBySid.next();
			String fileSize = iterBySize.next();
			String fileType = iterByType.next();
			
			Uri getUri = null;
							
			// Retrieve valid uri by id			
			if (readOnly) 
			{ 					
				getUri = Uri.withAppendedPath(TxnAtthContract.txnAtthsUri, fieldID);
			} 
			else if(fileType.compareTo("vnd.android.cursor.dir/image")==0)
			{
				getUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,fieldID);
			}	
			else if(fileType.compareTo("vnd.android.cursor.dir/video")==0)
			{
				getUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,fieldID);
			}
			
			if(getUri!=null)
			{
				try {
					// Opening and closing a stream is only a probe. A FileNotFoundException means
					// the content is gone.
					conResolv.openInputStream(getUri).close();
				} catch (FileNotFoundException e)
				{
					// Find index by id
					int index = attachFieldIds.indexOf(fieldID);
					// Removing through the iterators instead of the lists avoids a
					// ConcurrentModificationException while the loop is still iterating.
					iterBySid.remove();
					iterBySize.remove();
					iterByType.remove();
					removeItem(index);
					fileMissed = true;
				} catch (IOException e)
				{
					// The content exists; only closing the probe failed.
				}
			}
		}		
				
		if(fileMissed)
		{
			adapter.notifyDataSetChanged();				
			updateAttachmentSummary();
		}
	}
	
	final void updateAttachmentSummary()
	{
		double totalSize = this.getTotalAttachmentSize();
		// Adding 0.5 and truncating rounds to the nearest whole number. For example, 1023.6
		// becomes 1024.1 and then 1024, while 1023.4 becomes 1023.
		int roundedSize = (int) (totalSize + 0.5);
		String summaryStr = getResources().getString(R.string.list_attach_summary_fmt, roundedSize, maxAttachSizeKb);
		attachmentSummary.setText(summaryStr);		
	}
	
	private void addEmptyEntry()
	{
		thumbnails.add(null);
		titles.add(null);
		unusedSlots.add(null);
		mimeTypes.add(null);
		sizeTexts.add(null);
		dateTexts.add(null);
		locationTexts.add(null);
		locations.add(null);
	}
	
	@Override
	public void handleProcessAttachmentReturn (boolean newActivityLaunched, int requestCode, String filePath, String fileType, long fileSize, Uri capUri, String contentProviderId)
	{				
		super.handleProcessAttachmentReturn(newActivityLaunched, requestCode, filePath, fileType, fileSize, capUri, contentProviderId);
		
		// One placeholder is appended for each returned attachment. This keeps the display lists
		// as long as the id list before the adapter redraws.
		addEmptyEntry();
		adapter.notifyDataSetChanged();
		updateAttachmentSummary();	
	}
	
	@Override
	protected int getMaxMenuItems()
	{
		// Four matches the four capture and pick commands handled in onOptionsItemSelected.
		return 4;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d("TEST","CODE" + resultCode);
		
		switch(requestCode)
		{
			case 1001:
				this.removeMissingAttachments();
				break;				
			// Request 6 is the map screen started from the context menu; its location extras are
			// passed straight through as this activity's result, with the attachment lists, and
			// the activity then closes.
			case 6:
				// A null result means the map closed without returning anything, so this activity
				// stays open.
				if (data == null)
					break;
				Intent intent = new Intent();
				String locationAsString = data.getStringExtra("gov.hk.ogcio.tellme1823.extra.location");
		        intent.putExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6", data.getStringExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6"));
				intent.putExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6", data.getStringExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6"));
				intent.putExtra("gov.hk.ogcio.tellme1823.extra.location", locationAsString);
				intent.putStringArrayListExtra("gov.hk.ogcio.tellme1823.extra.atth_file_id_list", attachFieldIds);
				intent.putStringArrayListExtra("gov.hk.ogcio.tellme1823.extra.atth_file_size_list", attachFileSizes);
				intent.putStringArrayListExtra("gov.hk.ogcio.tellme1823.extra.atth_file_type_list", attachFileTypes);
				// Result code 1 equals RESULT_FIRST_USER. That sets it apart from the RESULT_OK
				// sent on back press, so the caller can tell that a location came back.
				setResult(1, intent);
				finish();		        
		        break;
			default:
				break;
		}
	}	
	
	@Override
	public void onBackPressed() 
	{
		// A read-only session has nothing to report, so it cancels. Otherwise the current lists
		// are returned, including any additions and removals made here.
		if (readOnly)
		{
			setResult(RESULT_CANCELED);
		}
		else 
		{
			Intent returnIntent = new Intent();
			returnIntent.putStringArrayListExtra("gov.hk.ogcio.tellme1823.extra.atth_file_id_list", attachFieldIds);
			returnIntent.putStringArrayListExtra("gov.hk.ogcio.tellme1823.extra.atth_file_size_list", attachFileSizes);
			returnIntent.putStringArrayListExtra("gov.hk.ogcio.tellme1823.extra.atth_file_type_list", attachFileTypes);
			setResult(RESULT_OK, returnIntent);
		}
		
		// setResult must run before super.onBackPressed, because that call finishes the activity
		// and delivers whatever result is set at that moment.
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
	    int menuItemIndex = item.getItemId();
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    // The adapter's row id is used directly as the index into the parallel lists, so it has to
	    // equal the row position. INVALID_POSITION is -1.
	    int position = info != null ? (int)info.id : AdapterView.INVALID_POSITION;
	    
	    if (menuItemIndex == R.id.menu_show_loc)
	    {
	    	// Call the map activity
	    	Intent i = new Intent(ManageAttachmentsActivity.this, ShowLandsDMapActivity.class);
			i.putExtra("gov.hk.ogcio.tellme1823.extra.is_mark_loc", true);
			// Mode 3 tells the map to read these extras. Microdegrees are divided by 1E6 to get
			// degrees, so 22300000 becomes 22.3.
			GeoPoint point = adapter.getGeoPoint(position);	
			i.putExtra("gov.hk.ogcio.tellme1823.extra.mark_loc_mode", 3);
			i.putExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6", point.getLatitudeE6() / 1E6);
			i.putExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6", point.getLongitudeE6() / 1E6);
			startActivityForResult(i, 6);
	    }
	    
	    if (menuItemIndex == R.id.menu_remove) 
	    {
	    	// remove data from the original structures.
	    	attachFieldIds.remove(position);
			attachFileSizes.remove(position);
			attachFileTypes.remove(position);
			removeItem(position);
			adapter.notifyDataSetChanged();
			updateAttachmentSummary();			
	    }
	    
	    return true;
	} 
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
	    super.onCreate(savedInstanceState);	    
	    
	    // Init all list
	    int arraySize = attachFieldIds.size();
	    thumbnails = new ArrayList <Bitmap> (arraySize);
	    titles = new ArrayList <String> (arraySize);
	    unusedSlots = new ArrayList <String> (arraySize);	    
	    positionsToRemove = new ArrayList <Integer> (arraySize);
	    mimeTypes = new ArrayList <String> (arraySize);
	    sizeTexts = new ArrayList <String> (arraySize);
	    dateTexts = new ArrayList <String> (arraySize);	    
	    locationTexts = new ArrayList <String> (arraySize);
	    locations = new  ArrayList <GeoPoint> (arraySize);
	    
	    for (int i = 0; i < arraySize; i++)
	    	this.addEmptyEntry();
	    
	    setContentView(R.layout.view_manage_attachments);
	    setTitle(this.getResources().getString(R.string.manage_attachments_act_name));	    	    
	    attachmentSummary = (TextView) findViewById(R.id.list_atth_summary);
	    attachmentList = (ListView) findViewById(R.id.list_atth);
	    emptyView = (TextView) findViewById(R.id.list_atth_empty);
	    deleteButton = (Button) findViewById(R.id.delete_checkbox);     
	    adapter = new AttachmentListAdapter(this);
	    
	    // Populate the list
	    attachmentList.setAdapter(adapter);
	    attachmentList.setEmptyView(emptyView);	    
	    attachmentList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
	    attachmentList.setOnItemClickListener(new AttachmentItemClickListener(this));	    
	    deleteButton.setOnClickListener(new DeleteAttachmentsClickListener(this));
	    
	    updateAttachmentSummary();
	    validateAttachments(1, null);
	    
	    registerForContextMenu(attachmentList);
	    buildAttachmentMenu();
	 }
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		boolean hasLocation = false;
		
		if (v == attachmentList) 
		{
		    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		    // A map entry is offered only for rows whose GeoPoint slot is not null.
		    int position = (int) info.id;
		    
		    if(locations.get(position)!=null) hasLocation = true;		    
		}				
		
		// The menu is inflated only if at least one command can apply. Remove needs editable mode
		// and the map needs a location, and each group is disabled when its condition is false.
		if (!readOnly || hasLocation)
		{				
			MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.manage_atth_context_menu, menu);
		    menu.setGroupEnabled(R.id.menu_remove_group, !readOnly);
		    menu.setGroupEnabled(R.id.menu_map_group, hasLocation);
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		if (!readOnly) 
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.manage_atth_menu, menu);
			int r_id = 0;

			// Only items whose request code appears in menuRequestCodes are enabled. The codes are
			// 1 for capture photo, 10 for capture video, 3 for pick photo and 4 for pick video.
			// Unknown codes are skipped.
			for (int item : this.menuRequestCodes) 
			{
				r_id = -1;
				switch (item) 
				{

				case 1:
					r_id = R.id.menu_capture_photo;
					break;
				case 10:
					r_id = R.id.menu_capture_video;
					break;
				case 3:
					r_id = R.id.menu_pick_photo;
					break;
				case 4:
					r_id = R.id.menu_pick_video;
					break;
				default:
					r_id = -1;
					break;
				}

				if (r_id != -1) 
				{
					MenuItem menuItem = menu.findItem(r_id);

					if (menuItem != null) 					
						menuItem.setEnabled(true);					
				}
			}
			return true;
		}
		// Returning false in read-only mode means no options menu is shown at all.
		return false;
	}
	
	@Override
	protected void onDestroy()
	{
		// Thumbnails still held when the activity is destroyed are recycled here to release their
		// pixel memory.
		for (Bitmap bmp : thumbnails)
		{
			if (bmp != null)
				bmp.recycle();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{   
	    int command = 0;
	    
	    switch (item.getItemId()) 
	    {	        
	        case R.id.menu_pick_video:
	        	command = 4;
	            break;	            
	        case R.id.menu_capture_photo:
	        	command = 1;
	            break;
	        case R.id.menu_capture_video:
	        	command = 10;
	        	break;
	        case R.id.menu_pick_photo:
	        	command = 3;
	        	break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    
	    // Find the Intent by command
	    int size = this.menuRequestCodes.size();
	    Intent intent = null;
	    
	    // menuIntents is read at the same index where the command is found in menuRequestCodes. If
	    // the command is absent, intent stays null.
	    for (int i = 0; i < size; ++i)
	    {
	    	int rc = menuRequestCodes.get(i);
	    	if (rc == command)
	    	{
	    		intent = menuIntents.get(i);	    		
	    		break;
	    	}
	    }
	    
	    if (command == 1)
		{
	    	// For photo capture, the start time is stored in whole seconds before the camera
	    	// intent is prepared and launched.
	    	this.cameraStartTime = System.currentTimeMillis() / 1000;
			this.prepareCameraIntent(intent);
		}	    
	    // The command doubles as the request code, so the result can be matched to the action that
	    // started it.
	    startActivityForResult(intent, command);
	    return true;
	} 
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Update the menu when it is being shown, dependent on attachment
		if (this.attachFileSizes.size() == maxAttachCount)
		{
			return false;
		}
		
		// The menu is also hidden when validateAttachments with argument 0 reports false.
		if (!this.validateAttachments(0, null))
			return false;
		
	    // Let the menu to be displayed
	    return super.onPrepareOptionsMenu(menu);
	}
	
}
