/*
 * Supplies the rows of ManageAttachmentsActivity's attachment list and keeps every per-position
 * value in parallel lists the activity owns, such as attachFieldIds, attachFileTypes, thumbnails
 * and titles. The first time a position is bound with no cached thumbnail, getView loads one. In
 * read-only mode it reads the app's attachment provider, decrypting when flagged; otherwise it
 * uses the MediaStore image or video tables. It then queries the title, type, size, date and
 * location and writes them back into those lists. Once a thumbnail is cached, later binds show the
 * cached texts with no query, and checkbox state lives in selectedPositions, updated by
 * AttachmentCheckListener.
 */
package gov.hk.ogcio.tellme1823;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import gov.hk.ogcio.tellme1823.providers.TxnAtthContract;

import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.util.Date;

class AttachmentListAdapter extends BaseAdapter {

	/**
	 * Owner of all row data; the adapter reads and writes the activity's lists by position and
	 * keeps nothing of its own besides formats and projections.
	 */
	final ManageAttachmentsActivity activity;

	/**
	 * Medium date with short time in the locale read at construction; it formats the millisecond
	 * date-taken value of each row.
	 */
	private final DateFormat dateFormat;

	// Image columns to extract
	private final String[] imageProjection = {
		ImageColumns.TITLE,
		ImageColumns.MIME_TYPE,
		ImageColumns.SIZE,
        ImageColumns.DATE_TAKEN,
		ImageColumns.LATITUDE,
		ImageColumns.LONGITUDE,
		ImageColumns.ORIENTATION
    };

	// Video columns to extract
	private final String[] videoProjection = {
		VideoColumns.TITLE,
		VideoColumns.MIME_TYPE,
		VideoColumns.SIZE,
        VideoColumns.DATE_TAKEN,
		VideoColumns.LATITUDE,
		VideoColumns.LONGITUDE
    };

	// Attachment provider columns to extract
	private final String[] providerProjection = {
		"title",
		"mime_type",
		"size",
		"datataken",
		"latitude",
		"longitude"
    };

	public AttachmentListAdapter(ManageAttachmentsActivity activity) {
		this.activity = activity;
		// Initialize date format object
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, activity.getResources().getConfiguration().locale);
	}
	
	/**
	 * Returns the point getView cached for this position; it is null until the row has been bound,
	 * and also when the item has no usable coordinates.
	 */
	public GeoPoint getGeoPoint(int position) {
		return activity.locations.get(position);
	}

	@Override
	public final int getCount() {
		// The count comes from attachFieldIds, so every other parallel list must hold at least
		// this many entries, since getView calls get and set on them by position.
		return activity.attachFieldIds.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.attachFieldIds.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position is the id, so ids do not follow an item when the list changes.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		Bitmap thumbnail = null;
		AttachmentViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item_attachment, null);
			viewHolder = new AttachmentViewHolder(this);
			viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.list_item_atth_thumbnail);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.list_item_atth_title);
			viewHolder.typeView = (TextView) convertView.findViewById(R.id.list_item_atth_type);
			viewHolder.sizeView = (TextView) convertView.findViewById(R.id.list_item_atth_size);
			viewHolder.dateTakenView = (TextView) convertView.findViewById(R.id.list_item_atth_date_taken);
			viewHolder.locationView = (TextView) convertView.findViewById(R.id.list_item_atth_location);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.myCheckBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AttachmentViewHolder) convertView.getTag();
			// A recycled row may still show the checkbox of the row it last held, so its state is
			// reset from selectedPositions here.
			if(activity.selectedPositions.contains(position)) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		}

		Uri itemUri = null;
		String[] projection = null;
		Resources resources = activity.getResources();

		//set checkbox listener
		CheckBox box = viewHolder.checkBox;
		// A new listener is made on each bind so it captures this position; keeping the recycled
		// row's old listener would toggle the wrong entry.
		AttachmentCheckListener listener =  new AttachmentCheckListener(this, position);
		box.setOnClickListener(listener);

		// A stored null counts as not cached, so a position whose thumbnail failed to load is
		// loaded and queried again on every bind.
		if (activity.thumbnails.get(position) == null) {
			String attachId = activity.attachFieldIds.get(position);
			String type = activity.attachFileTypes.get(position);
			AesCipher cipher = new AesCipher();
			if (activity.readOnly) {
				String[] thumbProjection = {"thumb_data", "isEncrypt"};
				Uri thumbUri = Uri.withAppendedPath(TxnAtthContract.txnAtthsUri, attachId);
				Cursor cur = activity.managedQuery(thumbUri, thumbProjection, null, null, null);
				if (cur != null && cur.moveToFirst()) {
					//thumbnail
					byte[] thumbRaw = null;
					// The second column flags encryption; if decryption throws, thumbRaw stays
					// null and the row falls back to the placeholder icon.
					if (cur.getInt(1) > 0) {
						try {
							thumbRaw = cipher.decryptIfNotEmpty(cur.getBlob(0));
						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						}
					} else {
						thumbRaw = cur.getBlob(0);
					}
					// BitmapFactory returns null for bytes it cannot decode, which also leads to
					// the placeholder.
					if (thumbRaw != null)
						thumbnail = BitmapFactory.decodeByteArray(thumbRaw, 0, thumbRaw.length);
				}
				
				itemUri = Uri.withAppendedPath(TxnAtthContract.txnAtthsUri, attachId);
				projection = providerProjection;
				
			} else {
				try {
					// attachId is taken as the MediaStore row id. A type that is neither of the
					// two directory strings leaves itemUri null, so the row shows the cached texts
					// for this position.
					if (type.compareTo("vnd.android.cursor.dir/image") == 0) {
						thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
								activity.getContentResolver(),
								Long.parseLong(attachId),
								MediaStore.Images.Thumbnails.MICRO_KIND,
								null);
						itemUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, attachId);
						projection = imageProjection;
					} else if (type.compareTo("vnd.android.cursor.dir/video") == 0) {
						thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
								activity.getContentResolver(),
								Long.parseLong(attachId),
								MediaStore.Video.Thumbnails.MICRO_KIND,
								null);
						itemUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, attachId);
						projection = videoProjection;
					}
				} catch (OutOfMemoryError err) {
					System.gc();
					Log.e("XXXX", "OOM when generating thumbnail.");
				}
			}
			activity.thumbnails.set(position, thumbnail);
		} else {
			thumbnail = activity.thumbnails.get(position);
		}

		Matrix matrix = new Matrix();
		int shareRotateValue = activity.prefs.getInt("SHARE_ROTATE_VALUE", 0);
		String title = "";
        String type = "";
        String size = "";
        String locationStatus = "";
        GeoPoint geoPoint = null;
        String timestamp = "";

		if (itemUri != null) {
			 // Query location, type, size and time information

			Cursor cur = activity.managedQuery(itemUri, projection, null, null, null);

            if (cur != null && cur.moveToFirst()) {

            	// Columns are read by index, so all three projections must keep the order title,
            	// MIME type, size, date taken, latitude, longitude; the image-only orientation
            	// column is not read here.
            	title = cur.getString(0);
            	type = cur.getString(1);
            	// Integer division gives whole kilobytes, for example 1536000 bytes becomes 1500.
            	size = resources.getString(R.string.list_item_atth_size_in_kb_fmt, cur.getLong(2)/1024);
            	timestamp = dateFormat.format(new Date(cur.getLong(3)));
            	if (!cur.isNull(4) && !cur.isNull(5)) {
            		double lati = cur.getDouble(4);
            		double longi = cur.getDouble(5);
            		// Degrees are scaled to the microdegrees GeoPoint takes, for example 22.3193
            		// becomes 22319300 before truncation by intValue.
            		Double latitude = lati * 1E6;
            		Double longitude = longi * 1E6;
            		// A latitude or longitude of exactly zero is treated as no location, so
            		// geoPoint stays null and the "no location" text is used.
            		if (lati != 0 && longi != 0) {
            			geoPoint = new GeoPoint(latitude.intValue(), longitude.intValue());
            			locationStatus = AppUtils.getAddressFromLocation(activity.getApplicationContext(), lati, longi, false, false);
            			// A fix with no geocoded address still shows the "location yes" text
            			// instead of an empty line.
            			if (locationStatus == null || locationStatus.length() == 0) {
            				locationStatus = resources.getString(R.string.list_item_atth_location_yes);
            			}
            		}
            	}
            	// Covers both null coordinate columns and zero coordinates, since locationStatus
            	// is still empty in those cases.
            	if (locationStatus == null || locationStatus.length() <= 0) {
            		locationStatus = resources.getString(R.string.list_item_atth_location_no);
                }
            } else {
            	// When the item row cannot be read, all five texts show the "unknown" string, and
            	// these are cached below like real values.
            	title = type = size = timestamp = locationStatus = resources.getString(R.string.list_item_atth_unknown);
            }
            // Cached by position, so the next bind of this row reads them back without a query.
            activity.titles.set(position, title);
            activity.unusedSlots.set(position, null);
            activity.mimeTypes.set(position, type);
            activity.sizeTexts.set(position, size);
            activity.dateTexts.set(position, timestamp);
            activity.locationTexts.set(position, locationStatus);
            activity.locations.set(position, geoPoint);
        } else {
        	title = activity.titles.get(position);
        	String unused = activity.unusedSlots.get(position);
        	type = activity.mimeTypes.get(position);
        	size = activity.sizeTexts.get(position);
        	timestamp = activity.dateTexts.get(position);
        	locationStatus = activity.locationTexts.get(position);
        }
		
		// The placeholder is chosen from the stored directory type: video gets the video icon, and
		// every other type gets the picture icon.
		if (thumbnail == null) {
			if (activity.attachFileTypes.get(position).compareTo("vnd.android.cursor.dir/video") == 0) {
				viewHolder.thumbnail.setImageResource(R.drawable.ic_missing_attachment_video);
			} else {
				viewHolder.thumbnail.setImageResource(R.drawable.ic_missing_attachment_picture);
			}
		} else {
			viewHolder.thumbnail.setImageBitmap(thumbnail);
		}

		viewHolder.titleView.setText(title);
		viewHolder.typeView.setText(type);
		viewHolder.sizeView.setText(size);
		viewHolder.dateTakenView.setText(timestamp);
		viewHolder.locationView.setText(locationStatus);

		return convertView;
	}
	
	
}
