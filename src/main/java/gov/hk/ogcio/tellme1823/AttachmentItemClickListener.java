/*
 * Opens a tapped attachment for viewing, using rowId as the index into the activity's parallel
 * lists of file types and ids. In read-only mode it looks up the stored file path and MIME type
 * through the attachments content provider; otherwise it builds a MediaStore URI from the id.
 * Images open in ImageViewActivity and other media through an ACTION_VIEW intent.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;

import gov.hk.ogcio.tellme1823.providers.TxnAtthContract;

/*
 *
 * Open media preview after click on photos or videos items.
 *
 */
class AttachmentItemClickListener implements AdapterView.OnItemClickListener
{
	final ManageAttachmentsActivity activity;
	
	AttachmentItemClickListener(ManageAttachmentsActivity activity)
	{
		this.activity = activity;
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long rowId)
    {
    	Uri uri = null;
    	String typeName = null;
    	// The row id, not the list position, selects the entry, so adapter ids must equal indexes
    	// into attachFileTypes and attachFieldIds.
    	int itemIndex = (int) rowId;
		String fileType = activity.attachFileTypes.get(itemIndex);
		String attachId = activity.attachFieldIds.get(itemIndex);
		new AesCipher();
		if (activity.readOnly) {
			String selections[] = { MediaStore.MediaColumns.DATA , MediaStore.MediaColumns.MIME_TYPE };
			Uri detailUri = Uri.withAppendedPath(TxnAtthContract.txnAtthsUri, attachId);
			Cursor cursor = activity.managedQuery(detailUri, selections, null, null, null);
			// If no row is found or its path is empty, uri stays null and nothing opens.
			if (cursor != null && cursor.moveToFirst()) {
				String data = cursor.getString(0);
		    	if (data != null && data.length()>0) {
					uri = Uri.fromFile(new File(data));
		    		// A recorded path whose file no longer exists shows a message instead of
		    		// opening anything.
		    		if (!(new File(data)).exists()) {
		        		Toast.makeText(activity, R.string.msg_history_atth_removed, Toast.LENGTH_LONG).show();
					    return;
		    		}
		        }
		    	typeName = cursor.getString(1);
			}
		} else {
			// A null thumbnail marks media removed outside the app, so no URI is built.
			if (activity.thumbnails.get(itemIndex) == null) {
				Toast.makeText(activity, R.string.msg_atth_remove_outside_app, Toast.LENGTH_LONG).show();
				return;
			}
	    	// Only these two directory MIME strings map to MediaStore tables; any other fileType
	    	// leaves uri null.
	    	if (fileType.compareTo("vnd.android.cursor.dir/image") == 0) {
				uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, attachId);
	    	} else if (fileType.compareTo("vnd.android.cursor.dir/video") == 0) {
				uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, attachId);
	    	}
		}
		if (uri != null) {
	    	if (activity.readOnly) {
				// Video MIME types open in an external viewer with the type set. Other types,
				// including a null one, go to ImageViewActivity.
				Intent intent = null;
				// check if mime type is video
				if (typeName != null && typeName.startsWith("video/")) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, typeName);
				} else {
					intent = new Intent(activity, ImageViewActivity.class);
					intent.setData(uri);
				}
	    		activity.startActivity(intent);
	    	} else {
				if (fileType.compareTo("vnd.android.cursor.dir/image") == 0) {
					Intent intent = new Intent(activity, ImageViewActivity.class);
					intent.setData(uri);
					activity.startActivity(intent);
				} else {
					String action = Intent.ACTION_VIEW;
					Intent intent = new Intent(action, uri);
					// Non-image media opens through ACTION_VIEW with request code 1001, so its
					// result returns to the activity under that code.
					activity.startActivityForResult(intent, 1001);
				}
	    	}
		}
	}
}
