package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Displays an image with drag and pinch-zoom support.
 *
 */
public class ImageViewActivity extends Activity implements View.OnTouchListener {
	private ImageView imageView;
	private Bitmap bitmap;

	/**
	 * baseMatrix is the live transform; savedMatrix holds it at gesture start so each move is
	 * applied from that snapshot rather than stacked.
	 */
	private Matrix baseMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	// The 3 states (events) which the user is trying to perform
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int touchMode = NONE;

	// these PointF objects are used to record the point(s) the user is touching
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger spacing when the pinch began; each zoom scale is newDist / oldDist, so 200 px growing
	 * to 300 px gives 1.5x.
	 */
	float oldDist = 1f;

	/**
	 * Method for determining the spacing between 2 fingers on the screen.
	 */
	private float spacing(MotionEvent event) {
		// Needs at least two pointers in the event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Creates the memory shortage error dialog below.
	 * 
	 * @return dialog
	 */
	private Dialog createOutOfMemoryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dlg_system_error_title);
		builder.setMessage(getResources().getString(
				R.string.msg_out_of_memory_when_view_photo));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dlg_system_error_pos, new ExitImageViewClickListener(this));		
		return builder.create();
	}

	/**
	 * Calculate the mid point of the first and second touch point, and assign
	 * it to the midPoint PointF object which we created earlier.
	 */
	private void setMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Load Bitmap from the file given by the intent's uri.
	 * 
	 * @return the bitmap, or null if the path could not be resolved
	 */
	private Bitmap loadBitmap() {
		Bitmap result = null;
		String path = null,filename = null;
		
		Intent intent = getIntent();
		Uri uri = intent.getData();
		String uriStr = uri.toString();
		Log.d("TEST", uriStr);
		// A file URI already holds the path; any other URI is resolved through the media store's
		// DATA column.
		if (uriStr.startsWith("file://")) {
			int index = uriStr.lastIndexOf("/");
			// Index 0 would mean no directory part, so such a path is skipped and null is
			// returned.
			if (index > 0) {
				filename = Uri.decode(uriStr.substring(index+1));
				path = uriStr.substring(0,index+1);
			}
		} else {
			String [] proj={MediaStore.Images.Media.DATA};
			new AesCipher();
			Cursor cursor = managedQuery( 
					uri, 
					proj, // Which columns to return 
					null,       // Which rows to return (all rows)
					null,       // Selection arguments (none)
					null	// Ordering
					);
			if( cursor != null && cursor.moveToFirst() ) {
				String data = cursor.getString(0);
				int index = data.lastIndexOf("/");
				if (index > 0) {
					filename = data.substring(index+1);
					String dir = data.substring(0,index+1);
					File f = new File(dir);
					path = Uri.fromFile(f).toString();
				}
			}
		}
		
		if (path != null && filename != null) {
			StringBuilder sb = new StringBuilder();
			
			String decoded_path = null;
			try {
				decoded_path = URLDecoder.decode(path.substring(7),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
			sb.append(decoded_path);
			// Adds a separator only if the path does not already end with one.
			if (!(decoded_path.lastIndexOf("/") == decoded_path.length()-1)) {
				sb.append("/");
			}
			sb.append(filename);
			
	
			System.gc();
			// Returns null if the file cannot be decoded; an OutOfMemoryError is caught in
			// onCreate.
			result = BitmapFactory.decodeFile(sb.toString());
		}
		
		return result;
	}
	
	private void fitImageToScreen() {
		if (bitmap != null) {
			Display display = ((WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			float bitmapWidth = (float) bitmap.getWidth();
			float bitmapHeight = (float) bitmap.getHeight();
			float displayWidth = (float) display.getWidth();
			float displayHeight = (float) display.getHeight();
			
			float scale;
			// Fits the side that is longer relative to the display: a 2000x1000 bitmap on a
			// 480x800 screen scales by 0.24 to 480x240.
			if (bitmapWidth / bitmapHeight > displayWidth / displayHeight) {
				scale = displayWidth / bitmapWidth;
			} else {
				scale = displayHeight / bitmapHeight;
			}

			// Offsets centre the scaled image on the display.
			float x = (displayWidth - bitmapWidth * scale) / 2;
			float y = (displayHeight - bitmapHeight * scale) / 2;

			// postScale adds to the current matrix, so this is meant to run once per activity
			// instance, on a fresh matrix.
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate(x, y);
			imageView.setImageBitmap(bitmap);
			imageView.setImageMatrix(baseMatrix);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onBackPressed();
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.loadLanguagePreference(this);
		
		setContentView(R.layout.view_image);

		// Set up the image view
		imageView = (ImageView) findViewById(R.id.iv_image);
		imageView.setOnTouchListener(this);
		
		// Load image
		if (getLastNonConfigurationInstance() != null) {
			// Reuses the bitmap kept across a configuration change instead of decoding the file
			// again.
			bitmap = (Bitmap) getLastNonConfigurationInstance();
		} else {
			try {
				bitmap = loadBitmap();
			} catch (OutOfMemoryError e) {
				showDialog(601);
			}
		}
		
		// Runs even after an out-of-memory failure; a null bitmap makes it do nothing.
		fitImageToScreen();
		
	}

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 601:
			dialog = createOutOfMemoryDialog();
			break;
		default:
			break;
		}
		
		return dialog == null ? super.onCreateDialog(id) : dialog;
	}

	/** {@inheritDoc} */
	@Override
	public void onLowMemory() {
		System.gc();
    	Toast.makeText(this, R.string.msg_memory_low, Toast.LENGTH_SHORT).show();
		super.onLowMemory();
	}

	/** {@inheritDoc} */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if (bitmap != null) {
			// Handing the bitmap to the next instance means it must not be recycled on rotation;
			// only onBackPressed recycles it.
			return bitmap;
		} else {
			return null;
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(baseMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Spacing below 10 px is ignored so fingers touching nearly the same point do not
			// cause a huge scale jump.
			if (oldDist > 10f) {
				savedMatrix.set(baseMatrix);
				setMidPoint(midPoint, event);
				touchMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG) { // dragging
				baseMatrix.set(savedMatrix);
				baseMatrix.postTranslate(event.getX() - startPoint.x,
										 event.getY() - startPoint.y);
			} else if (touchMode == ZOOM) { // pinch zooming
				float newDist = spacing(event);
				// The same 10 px floor keeps the scale from collapsing toward zero.
				if (newDist > 10f) {
					baseMatrix.set(savedMatrix);
					float scale = newDist / oldDist;
					baseMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		default:
			break;
		}

		// Applied on every event, including ones that did not change the matrix.
		view.setImageMatrix(baseMatrix);
		return true;
	}
}
