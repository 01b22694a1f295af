/*
 * Runs one report form from start to finish. The user types details, can record a voice note,
 * attaches photos or videos, picks a map location and enters contact data. The same screen also
 * shows a stored submission read-only (readOnly) from the transaction providers, with buttons to
 * follow it up, delete it or step to the previous or next record. Sending goes through local
 * validation, then MaintenanceCheckTask and handleMaintCheckResponse, then the confirmation
 * dialog, then the captcha dialog. onCaptchaVerifyResult starts SubmitTask, and the result reaches
 * openAckPage, onSubmitErrors or onSubmitFailed. State survives recreation in three ways: running
 * tasks and bitmaps through MainFormRetainedState, scalar fields through the saved Bundle, and the
 * unfinished form through the "tempForm.bin" draft that onCreate reloads.
 */
package gov.hk.ogcio.tellme1823;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.google.android.maps.GeoPoint;

import gov.hk.ogcio.tellme1823.providers.TxnAtthContract;
import gov.hk.ogcio.tellme1823.providers.TxnDataContract;
import gov.hk.ogcio.tellme1823.providers.TxnsContract;
import gov.hk.ogcio.tellme1823.tasks.CaptchaVerifyTask;
import gov.hk.ogcio.tellme1823.tasks.DeleteHistoryTask;
import gov.hk.ogcio.tellme1823.tasks.MaintenanceCheckTask;
import gov.hk.ogcio.tellme1823.tasks.PhotoLocationTask;
import gov.hk.ogcio.tellme1823.tasks.RedirectImageFetchTask;
import gov.hk.ogcio.tellme1823.tasks.StaticMapTask;
import gov.hk.ogcio.tellme1823.tasks.SubmitTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("NewApi")
public class MainFormActivity extends BaseActivity
{
    /**
     * Kept so a check still running during a configuration change can be handed to the next
     * instance; handleMaintCheckResponse sets it back to null once the response arrives.
     */
    MaintenanceCheckTask maintCheckTask;
    /**
     * Set together with photoAddresses by onPhotoLocationsLoaded and carried across recreation in
     * the retained state.
     */
    ArrayList photoInfos;
    /**
     * Address strings from PhotoLocationTask; createLocationPickerDialog appends each one after
     * its fixed choices.
     */
    ArrayList photoAddresses;
    /**
     * Non-null only between createSubmitProgressDialog and dismissProgress; setUploadProgress
     * skips updates while it is null.
     */
    ProgressDialog progressDialog;
    /**
     * One client instance is created in refreshCaptchaDialog, used for the captcha fetch, then
     * handed to SubmitTask on a correct answer, after which this reference is dropped so the next
     * captcha round builds a fresh one.
     */
    DefaultHttpClient httpClient;
    /**
     * Token returned with the captcha; cleared on a failed fetch and sent with the form by
     * SubmitTask.
     */
    String captchaToken;
    AccessibilityManager accessibilityManager;
    /**
     * Assigned by createCaptchaDialog; refreshCaptchaDialog and onCaptchaGenerated both reach the
     * captcha widgets through it, and it is set to null once the answer is accepted.
     */
    AlertDialog captchaDialog;
    Bitmap captchaBitmap;
    /**
     * Non-null only after the downloaded audio bytes were written to the captcha file;
     * deleteCaptchaAudioFile resets it before a new fetch.
     */
    String captchaAudioPath;
    RedirectImageFetchTask captchaTask;
    CaptchaVerifyTask captchaVerifyTask;
    SubmitTask formSubmitTask;
    /**
     * typeCodes and typeEntries are parallel arrays: the entry at index i is the label shown for
     * the code at index i.
     */
    String[] typeCodes;
    String[] typeEntries;
    /**
     * contactTimeCodes and contactTimeEntries are parallel in the same way; contactTime stores
     * codes and updateContactTimeLabel maps them to entries.
     */
    String[] contactTimeCodes;
    String[] contactTimeEntries;
    LocationManager appLocationManager;
    DeleteHistoryTask deleteHistoryTask;
    private String userAgent;
    String[] accountEmails;
    /**
     * Read from preferences on a fresh start, kept in the Bundle otherwise, and passed back to the
     * caller in every result intent.
     */
    private boolean askedForLocationTracking;
    /**
     * latitude and longitude hold the values returned by the map screen; 0.0 means no location,
     * and most checks need both non-zero. buildSubmissionPayload treats longitude as the grid x
     * and latitude as the grid y.
     */
    double latitude;
    double longitude;
    private TextView historyEmailView;
    private EditText phoneEdit;
    private TextView historyPhoneView;
    private Button contactTimeButton;
    private ViewGroup actionPanel;
    private Button saveButton;
    private Button sendButton;
    private ViewGroup followupPanel;
    private Button followupButton;
    private Button deleteButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    /**
     * Type code of the stored record shown in read-only mode, forwarded to the follow-up form.
     */
    private String followupType;
    /**
     * Each id defaults to -1 when the intent has no such extra; -1 for prevTxnId or nextTxnId
     * disables the matching arrow button.
     */
    long txnId;
    long prevTxnId;
    long nextTxnId;
    AudioRecorder voiceRecorder;
    AudioPlayer voicePlayer;
    String maintUrl;
    /**
     * Code taken from the launching intent; the value "E" makes an email or phone mandatory in
     * validateContactInfoRequired.
     */
    private String formTypeCode;
    /**
     * Decides whether the voice controls are bound at all; when false the voice views are never
     * looked up and stay null.
     */
    private boolean hasMicrophone;
    boolean voiceDetailsShown;
    /**
     * Comma separated contact time codes, for example "A,C", drawn from contactTimeCodes.
     */
    String contactTime;
    /**
     * Null or empty means the address still has to be looked up or replaced by a coordinate label.
     */
    String locationAddress;
    /**
     * Cached map image for the current location; cleared whenever the coordinates change so
     * updateLocationButton fetches a new lookup.
     */
    private Bitmap mapImage;
    private StaticMapTask staticMapTask;
    private IconTextAdapter attachmentMenuAdapter;
    private TextView typeText;
    private EditText detailsEdit;
    private TextView historyDetailsView;
    private ViewGroup voiceDetailsToggle;
    private TextView voiceAttachedText;
    private ViewGroup voiceDetailsPanel;
    private ImageView recordingIndicator;
    private TextView voiceDurationText;
    private ImageButton recordButton;
    private ImageButton playButton;
    private ImageButton removeVoiceButton;
    private ViewGroup attachMorePanel;
    private ViewGroup attachCountPanel;
    private Button attachButton;
    private ImageButton attachMoreButton;
    private TextView attachCountText;
    Button locationButton;
    private ViewGroup contactTogglePanel;
    private ViewGroup contactPanel;
    private EditText nameEdit;
    private TextView historyNameView;
    EditText emailEdit;
    // 0: idle, 1: recording, 2: recorded, 3: playing
    int voiceMode;
    /**
     * A non-null path means a voice attachment exists; validateDetails then accepts empty details
     * text.
     */
    String voiceFilePath;
    /**
     * True between onResume and onPause; stopVoiceRecording posts a notification only while this
     * is false.
     */
    boolean isActive;
    int maxVoiceMinutes;
    int voiceDurationSeconds;
    /**
     * Base time from SystemClock.uptimeMillis at which recording or playback began; the timer
     * computes elapsed seconds from it.
     */
    long voiceStartTime;
    private boolean contactInfoShown;
    private boolean isFollowup;
    /**
     * Starts true on a fresh form and is sent to the server as "Y" or "N".
     */
    boolean dataPrivacy;
    private PhotoLocationTask photoLocationTask;
    /**
     * The three patterns are compiled on first use from resource strings and reused for every
     * later validation.
     */
    private Pattern emailLenPattern;
    private Pattern emailFormatPattern;
    private Pattern phonePattern;
    /**
     * Filled by the validate methods when called with showToast false; validateForm clears it
     * first and onPrepareDialog copies it into dialog 107.
     */
    ArrayList validationErrors;
    /**
     * Captured from detailsEdit in onCreate before any field is coloured, so it can restore the
     * normal colours of every edit after an error.
     */
    private ColorStateList normalTextColors;
    private int invalidTextColor;
    ArrayList submitErrors;
    /**
     * Set by openAckPage and launched by openAckIfReady; kept in the Bundle so a pending
     * acknowledgement survives recreation.
     */
    private Intent ackIntent;
    /**
     * Partial wake lock held while recording or playing; null whenever it is not held.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Handed to MaintenanceCheckTask as its result handler, also after the task is restored from
     * the retained state.
     */
    final Handler maintHandler = new MainFormHandler(this);
    private final PhoneStateListener phoneStateListener = new CallStateListener(this);
    /**
     * Receives the recorder and player events and the delayed message 4 that
     * updateVoiceRecordingControls schedules for each timer tick.
     */
    final Handler timerHandler = new RecorderEventHandler(this);
    /**
     * Empty for a new report; for a follow-up it holds the reference number of the original
     * submission and is sent as "oritxnid".
     */
    private String oriTxnId = "";
    /**
     * The three limits use -1 to mean not yet read from resources; the validate methods load them
     * lazily.
     */
    private int detailsMaxLen = -1;
    private int nameMaxLen = -1;
    private int maxUnsupportedChars = -1;
    /**
     * Cleared once onCaptchaGenerated has put a captcha in the dialog.
     */
    boolean captchaPending = false;
    /**
     * -99 until an EXIF orientation of 0, 90, 180 or 270 degrees has been read in
     * handleProcessAttachmentReturn.
     */
    private int photoRotation = -99;
    ArrayList itemList = new ArrayList<>();

    /**
     * Transforms a projected point given as (x, y) into WGS84 (longitude, latitude) degrees, or
     * returns null if proj4j throws IllegalStateException. The transform and both coordinate
     * systems are built anew on every call.
     */
    private static Pair convertHk80ToWgs84(Pair pair)
    {
        Pair result;

        try
        {
            CoordinateTransformFactory transformFactory = new CoordinateTransformFactory();
            org.locationtech.proj4j.CRSFactory crsFactory = new org.locationtech.proj4j.CRSFactory();
            // The source system is a transverse Mercator grid in metres described by the proj4
            // parameter string, including its datum shift to WGS84. The target is plain geographic
            // longitude and latitude on the WGS84 datum.
            CoordinateTransform transform = transformFactory.createTransform(crsFactory.createFromParameters("EPSG:2326", "+proj=tmerc +lat_0=22.31213333333334 +lon_0=114.1785555555556 +k=1 +x_0=836694.05 +y_0=819069.8 +ellps=intl +towgs84=-162.619,-276.959,-161.764,0.067753,-2.24365,-1.15883,-1.09425 +units=m +no_defs"), crsFactory.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs"));
            org.locationtech.proj4j.ProjCoordinate source = new org.locationtech.proj4j.ProjCoordinate();
            org.locationtech.proj4j.ProjCoordinate target = new org.locationtech.proj4j.ProjCoordinate();
            // The x and y fields hold the source point. The caller passes easting in
            // first and northing in second.
            source.x = (Double) pair.first;
            source.y = (Double) pair.second;
            transform.transform(source, target);
            // A longlat target stores longitude in x and latitude in y, so the result's first is
            // longitude and second is latitude.
            result = new Pair<>(target.x, target.y);
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Reduces a locale to one of three keys: "zh" with country "CN" gives "zh_CN", any other
     * Chinese locale (for example zh_HK, or zh with no country) gives "zh_TW", and every other
     * language gives "en". handleMaintCheckResponse uses the key to pick the notice in the
     * server's maintnotice object.
     */
    private String localeCode(Locale locale)
    {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return language.compareTo("zh") == 0 ? (country.compareTo("CN") == 0 ? "zh_CN" : "zh_TW") : "en";
    }

    /**
     * Decides what tapping the location button does. The checks run in this order and the first
     * match wins: an existing location, image attachments on an editable form, then agreement to
     * tracking.
     */
    final void proceedWithLocation()
    {
        if (this.latitude != 0.0D && this.longitude != 0.0D)
        {
            // A location is already set, so the map opens to show it rather than offering new
            // choices.
            this.openLocationMap(false);
        }
        else if (!this.readOnly && this.attachFileTypes.size() > 0 && this.attachFileTypes.contains("vnd.android.cursor.dir/image"))
        {
            // Dialog 112 starts PhotoLocationTask; its result opens the picker dialog 113 with the
            // photo addresses included.
            this.showDialog(112);
        }
        else if (this.agreedToTrackLocation)
        {
            // Without photos the picker still offers the current location as a choice, because
            // tracking is agreed.
            this.showDialog(113);
        }
        else
        {
            // Neither photos nor tracking are available, so the map opens with no preset position.
            this.openLocationMap(false);
        }

    }

    /**
     * Opens the system location settings with request code 7, which onActivityResult here does not
     * handle, so its result goes to the base class. A device without that screen is silently
     * ignored.
     */
    final void openLocationSettings()
    {
        try
        {
            this.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 7);
        }
        catch (ActivityNotFoundException e)
        {
            // no settings screen available
        }
    }

    /**
     * Same settings screen as openLocationSettings but with request code 50, whose result re-reads
     * the provider state and stores whether tracking is now possible.
     */
    final void openLocationSettingsForTracking()
    {
        try
        {
            this.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 50);
        }
        catch (ActivityNotFoundException e)
        {
            // no settings screen available
        }
    }

    /**
     * Opens the map in mark mode 3 centred on a GeoPoint; the microdegree integers are divided by
     * 1e6, so 22300000 becomes 22.3. The result returns with request code 6.
     */
    void openMarkLocationMap(GeoPoint point)
    {
        Intent intent = new Intent(this, ShowLandsDMapActivity.class);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.is_mark_loc", true);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.mark_loc_mode", 3);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6", point.getLatitudeE6() / 1000000.0D);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6", point.getLongitudeE6() / 1000000.0D);
        this.startActivityForResult(intent, 6);
    }

    /**
     * Opens the map screen for request code 6, in mode 1 to mark the current position or mode 2
     * otherwise. A stored location is sent as plain doubles under the latitude_e6 and longitude_e6
     * keys; without one, the best tracked fix is sent as an estimate when tracking is agreed.
     */
    public void openLocationMap(boolean markCurrent)
    {
        Log.d("????", "TEST");
        Log.d("????", markCurrent + "");
        Intent intent = new Intent(this, ShowLandsDMapActivity.class);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.is_mark_loc", true);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.is_read_only", this.readOnly);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.mark_loc_mode", !markCurrent ? 2 : 1);
        // Both coordinates must be non-zero to count as a stored location; a single zero falls
        // through to the estimate branch.
        if (this.latitude != 0.0D && this.longitude != 0.0D)
        {
            int latitudeInt = (int) this.latitude;
            int longitudeInt = (int) this.longitude;
            intent.putExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6", this.latitude);
            intent.putExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6", this.longitude);
        }
        else if (this.agreedToTrackLocation && this.currentBestLocation != null)
        {
            Log.d("???1", this.currentBestLocation.getLatitude() + "");
            intent.putExtra("gov.hk.ogcio.tellme1823.extra.current_loc_estimate", this.currentBestLocation);
        }

        this.startActivityForResult(intent, 6);
    }

    /**
     * Copies the live state into the retained object during a configuration change. Tasks are kept
     * only while their status is RUNNING, so finished tasks are not reattached to the new
     * instance. Null fields are skipped, leaving the retained object's own values.
     */
    private void copyStateToRetained(MainFormRetainedState retained)
    {
        // The base class stores its own retained fields first.
        super.saveRetainedState(retained);
        if (this.captchaToken != null)
        {
            retained.captchaToken = this.captchaToken;
        }

        if (this.httpClient != null)
        {
            retained.httpClient = this.httpClient;
        }

        if (this.formSubmitTask != null && this.formSubmitTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            retained.formSubmitTask = this.formSubmitTask;
        }

        if (this.photoAddresses != null)
        {
            retained.photoAddresses = this.photoAddresses;
        }

        if (this.photoInfos != null)
        {
            retained.photoInfos = this.photoInfos;
        }

        if (this.voiceRecorder != null)
        {
            retained.voiceRecorder = this.voiceRecorder;
        }

        if (this.voicePlayer != null)
        {
            retained.voicePlayer = this.voicePlayer;
        }

        if (this.mapImage != null)
        {
            retained.mapImage = this.mapImage;
        }

        if (this.captchaBitmap != null)
        {
            retained.captchaBitmap = this.captchaBitmap;
        }

        if (this.deleteHistoryTask != null && this.deleteHistoryTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            retained.deleteHistoryTask = this.deleteHistoryTask;
        }

        if (this.maintCheckTask != null && this.maintCheckTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            retained.maintCheckTask = this.maintCheckTask;
        }

    }

    /**
     * Fills the contact fields from saved preferences, but only when prefill is enabled and only
     * for fields that are still empty after trimming, so text the user already typed is never
     * replaced.
     */
    private void applyContactPrefill()
    {
        Resources resources = this.getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("enablePrefillPref", resources.getBoolean(R.bool.enable_prefill_default)))
        {
            if (this.nameEdit.getText().toString().trim().length() == 0)
            {
                this.nameEdit.setText(prefs.getString("namePrefillPref", resources.getString(R.string.name_prefill_default)));
            }

            if (this.emailEdit.getText().toString().trim().length() == 0)
            {
                this.emailEdit.setText(prefs.getString("emailPrefillPref", resources.getString(R.string.email_prefill_default)));
            }

            if (this.phoneEdit.getText().toString().trim().length() == 0)
            {
                this.phoneEdit.setText(prefs.getString("phonePrefillPref", resources.getString(R.string.phone_prefill_default)));
            }

            // Any non-empty contact field, whether typed or prefilled, marks the contact panel as
            // shown, which also lets buildSubmissionPayload send these fields.
            if (this.nameEdit.getText().toString().trim().length() > 0 || this.emailEdit.getText().toString().trim().length() > 0
                    || this.phoneEdit.getText().toString().trim().length() > 0)
            {
                this.contactInfoShown = true;
            }

            // A stored contact time equal to the legacy default resource string is swapped for the
            // current default, so old preferences do not bring back an outdated code.
            if (this.contactTime == null || this.contactTime.length() == 0)
            {
                String defaultTime = resources.getString(R.string.contact_time_prefill_default);
                // The key is spelled "cantactTimePrefillPref" here, in saveContactPrefill and in
                // openAckPage; all three must stay identical or stored values are lost.
                this.contactTime = prefs.getString("cantactTimePrefillPref", defaultTime);
                if (resources.getString(R.string.contact_time_prefill_legacy_default).compareTo(this.contactTime) == 0)
                {
                    this.contactTime = defaultTime;
                }
            }
        }
    }

    /**
     * Stores the current trimmed contact fields as the prefill for later forms. The enable flag is
     * written from the resource default rather than from any user choice, and commit writes the
     * values synchronously before returning.
     */
    final void saveContactPrefill()
    {
        Resources resources = this.getResources();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("namePrefillPref", this.nameEdit.getText().toString().trim());
        editor.putString("emailPrefillPref", this.emailEdit.getText().toString().trim());
        editor.putString("phonePrefillPref", this.phoneEdit.getText().toString().trim());
        editor.putString("cantactTimePrefillPref", this.contactTime);
        editor.putBoolean("enablePrefillPref", resources.getBoolean(R.bool.enable_prefill_default));
        editor.commit();
    }

    /**
     * Fills the read-only view from three provider queries: the transaction header for the
     * reference and time, the data row for the form fields, and the attachment rows for this
     * txn_id ordered by _id. Column positions used with getString and getInt follow the column
     * arrays passed to each query.
     */
    private void loadHistoryRecord()
    {
        Resources resources = this.getResources();
        AesCipher cipher = new AesCipher();
        String[] txnColumns = new String[]{"refno", "submit_time"};
        // A missing header row leaves the reference and time views as laid out; the rest of the
        // method still runs.
        Cursor txnCursor = this.managedQuery(ContentUris.withAppendedId(TxnsContract.txnsUri, this.txnId), txnColumns, null, null, null);
        if (txnCursor != null && txnCursor.moveToFirst())
        {
            String refNo = txnCursor.getString(0);
            Locale locale = this.getBaseContext().getResources().getConfiguration().locale;
            ((TextView) this.findViewById(R.id.txt_refno)).setText(refNo);
            String submitTime = txnCursor.getString(1);
            ((TextView) this.findViewById(R.id.txt_sub_time)).setText(AppUtils.formatDateTime(submitTime, locale));
        }

        String[] dataColumns = new String[]{"type", "details", "name", "email", "phone", "time", "latitude", "longitude", "privacy", "isEncrypt"};
        Cursor dataCursor = this.managedQuery(ContentUris.withAppendedId(TxnDataContract.txnDataUri, this.txnId), dataColumns, null, null, null);
        if (dataCursor != null && dataCursor.moveToFirst())
        {
            String type = this.followupType = dataCursor.getString(0);
            int index;
            // Linear search for the stored type code; if no code matches, index ends equal to the
            // array length and the type label is left unchanged.
            for (index = 0; index < this.typeCodes.length && this.typeCodes[index].compareTo(type) != 0; index++)
            {
            }

            if (index < this.typeCodes.length)
            {
                this.typeText.setText(this.typeEntries[index]);
            }

            // Column 9 is isEncrypt. A positive value means the five text columns hold ciphertext
            // for AesCipher; if decryption fails partway, fields set before the exception keep
            // their values and the rest stay empty.
            if (dataCursor.getInt(9) > 0)
            {
                try
                {
                    this.historyDetailsView.setText(cipher.decrypt(dataCursor.getString(1)));
                    this.historyNameView.setText(cipher.decrypt(dataCursor.getString(2)));
                    this.historyEmailView.setText(cipher.decrypt(dataCursor.getString(3)));
                    this.historyPhoneView.setText(cipher.decrypt(dataCursor.getString(4)));
                    this.contactTime = cipher.decrypt(dataCursor.getString(5));
                }
                catch (GeneralSecurityException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                this.historyDetailsView.setText(dataCursor.getString(1));
                this.historyNameView.setText(dataCursor.getString(2));
                this.historyEmailView.setText(dataCursor.getString(3));
                this.historyPhoneView.setText(dataCursor.getString(4));
                this.contactTime = dataCursor.getString(5);
            }

            // Stored records that used the legacy contact time default are shown with its
            // converted value instead.
            if (resources.getString(R.string.contact_time_prefill_legacy_default).equals(this.contactTime))
            {
                this.contactTime = resources.getString(R.string.contact_time_prefill_legacy_default_converted);
            }

            this.latitude = dataCursor.getDouble(6);
            this.longitude = dataCursor.getDouble(7);
            // Column 8 is privacy. A null value hides the privacy panel and treats the record as
            // consenting; otherwise the checkbox and dataPrivacy follow a "Y" value.
            if (dataCursor.isNull(8))
            {
                this.findViewById(R.id.privacy_panel).setVisibility(View.GONE);
                this.dataPrivacy = true;
            }
            else
            {
                ((CheckBox) this.findViewById(R.id.cb_data_privacy)).setChecked(dataCursor.getString(8).compareTo("Y") == 0);
                this.dataPrivacy = dataCursor.getString(8).compareTo("Y") == 0;
            }
        }

        // The location button is disabled only when both coordinates are exactly zero.
        if (this.latitude == 0.0D && this.longitude == 0.0D)
        {
            this.locationButton.setEnabled(false);
            this.locationButton.setFocusable(false);
        }

        String[] atthColumns = new String[]{"_id", "size", "mime_type", "_data"};
        String[] selectionArgs = new String[]{String.valueOf(this.txnId)};
        Cursor atthCursor = this.managedQuery(TxnAtthContract.txnAtthsUri, atthColumns, "txn_id= ?", selectionArgs, "_id");
        if (atthCursor != null)
        {
            while (atthCursor.moveToNext())
            {
                String mimeType = atthCursor.getString(2);
                // Audio rows become the voice attachment; if several exist, the last one read sets
                // voiceFilePath.
                if (mimeType.startsWith("audio/"))
                {
                    // Only the idle mode moves to recorded here; any other mode is left as it was.
                    if (this.voiceMode == 0)
                    {
                        this.voiceMode = 2;
                    }

                    this.voiceFilePath = atthCursor.getString(3);

                    try
                    {
                        // The player is created only to read the duration in milliseconds,
                        // converted to whole seconds, then released. An IOException leaves the
                        // previous duration in place, and both paths skip the image and video
                        // handling below.
                        AudioPlayer player = new AudioPlayer(null, this.voiceFilePath);
                        this.voiceDurationSeconds = player.getDuration() / 1000;
                        player.resetAndRelease();
                        continue;
                    }
                    catch (IOException e)
                    {
                        continue;
                    }
                }

                if (mimeType.startsWith("image/"))
                {
                    this.attachFileTypes.add("vnd.android.cursor.dir/image");
                }
                else
                {
                    // Rows that are neither image nor video are skipped, so the three attachment
                    // lists stay the same length.
                    if (!mimeType.startsWith("video/"))
                    {
                        continue;
                    }

                    this.attachFileTypes.add("vnd.android.cursor.dir/video");
                }

                // In read-only mode the id list holds the attachment row _id, not a MediaStore id;
                // validateAttachments and getAttachmentThumbnail build TxnAtthContract URIs from
                // it for that reason.
                this.attachFieldIds.add(atthCursor.getString(0));
                this.attachFileSizes.add(atthCursor.getString(1));
            }
        }

        if (this.attachFieldIds.size() == 0)
        {
            this.attachButton.setEnabled(false);
            this.attachButton.setFocusable(false);
        }

        // A record without a voice file hides the voice toggle entirely; with one, the panel is
        // shown expanded.
        if (this.voiceFilePath == null)
        {
            this.voiceDetailsShown = false;
            this.voiceDetailsToggle.setVisibility(View.GONE);
        }
        else
        {
            this.voiceDetailsShown = true;
        }

        // The contact section is hidden only when name, email and phone are all empty.
        if (this.historyNameView.getText().length() <= 0 && this.historyEmailView.getText().length() <= 0 && this.historyPhoneView.getText().length() <= 0)
        {
            this.contactInfoShown = false;
            this.contactTogglePanel.setVisibility(View.GONE);
        }
        else
        {
            this.contactInfoShown = true;
        }

        // The save and send buttons are hidden, since a stored submission cannot be sent again.
        this.actionPanel.setVisibility(View.GONE);
    }

    /**
     * Launches the acknowledgement screen prepared by openAckPage and finishes with RESULT_OK. The
     * intent is cleared afterwards, so a second call does nothing.
     */
    final void openAckIfReady()
    {
        if (this.ackIntent != null)
        {
            this.startActivity(this.ackIntent);
            this.finishWithResult(false);
            this.ackIntent = null;
        }

    }

    /**
     * Runs every check in collecting mode, so all errors end up in validationErrors rather than
     * toasts. It returns true only when the list stays empty. The two-argument validateAttachments
     * is inherited and not defined here.
     */
    private boolean validateForm()
    {
        // Clearing first matters because each check only appends; otherwise errors from an earlier
        // attempt would show again.
        this.validationErrors.clear();
        this.validateDetails(false);
        this.validateVoiceFile(false);
        this.validateName(false);
        this.validateEmail(false);
        this.validatePhone(false);
        this.validateContactInfoRequired();
        this.validateCallTime();
        this.validateAttachments(2, this.validationErrors);
        this.validateAttachments();
        return this.validationErrors.size() == 0;
    }

    /**
     * Checks that each attachment still exists and is readable, appending one error per bad item.
     * Position counts from 1 for the message, so the third attachment is reported as position 3.
     * The id and type lists are walked together and must have the same length.
     */
    private void validateAttachments()
    {
        ContentResolver resolver = this.getContentResolver();
        Iterator idIterator = this.attachFieldIds.iterator();
        Iterator typeIterator = this.attachFileTypes.iterator();
        int position = 0;

        while (idIterator.hasNext())
        {
            position++;
            String id = (String) idIterator.next();
            String type = (String) typeIterator.next();
            Uri uri;
            // Read-only records resolve through the attachment provider; editable forms resolve
            // through MediaStore images or video. Any other type gets no URI and is skipped
            // without an error.
            if (this.readOnly)
            {
                uri = Uri.withAppendedPath(TxnAtthContract.txnAtthsUri, id);
            }
            else if (type.compareTo("vnd.android.cursor.dir/image") == 0)
            {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
            else if (type.compareTo("vnd.android.cursor.dir/video") == 0)
            {
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            }
            else
            {
                uri = null;
            }

            if (uri != null)
            {
                Cursor cursor = this.managedQuery(uri, new String[]{"_size"}, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    // A size of zero is reported as an empty file, and the readability test below
                    // is skipped for that item.
                    if (cursor.getInt(0) == 0)
                    {
                        String error = MessageFormat.format(this.messages.getProperty("err_file_empty_file"),
                                this.getResources().getString(R.string.msg_attachment_fmt, position));
                        this.validationErrors.add(error);
                        Log.d("file error", "1");
                        continue;
                    }

                    try
                    {
                        // The stream is opened only to prove the content is still readable, then
                        // closed. An IOException means the file was removed or is unreadable.
                        resolver.openInputStream(uri).close();
                    }
                    catch (IOException e)
                    {
                        String error = MessageFormat.format(this.messages.getProperty("err_file_corrupt_file"),
                                this.getResources().getString(R.string.msg_attachment_fmt, position));
                        this.validationErrors.add(error);
                        Log.d("file error", "3");
                    }
                }
                else
                {
                    // No row for the id means the media was removed, which is reported as a
                    // corrupt file.
                    String error = MessageFormat.format(this.messages.getProperty("err_file_corrupt_file"),
                            this.getResources().getString(R.string.msg_attachment_fmt, position));
                    this.validationErrors.add(error);
                    Log.d("file error", "2");
                }
            }
        }

    }

    /**
     * The same checks as validateForm except the contact rule. validateContactInfoOptional fires
     * for forms whose type is not "E" when both email and phone are empty. startSubmitForm calls
     * this only after validateForm has passed, so a failure here can only come from that
     * missing-contact rule.
     */
    private boolean validateFormNoContact()
    {
        this.validationErrors.clear();
        this.validateDetails(false);
        this.validateVoiceFile(false);
        this.validateName(false);
        this.validateEmail(false);
        this.validatePhone(false);
        this.validateContactInfoOptional();
        this.validateCallTime();
        this.validateAttachments(2, this.validationErrors);
        this.validateAttachments();
        return this.validationErrors.size() == 0;
    }

    /**
     * Only type "E" needs an email or a phone; the name alone does not satisfy it. The text is not
     * trimmed, so a field holding only spaces counts as filled.
     */
    private boolean validateContactInfoRequired()
    {
        boolean valid = true;
        if (this.formTypeCode.compareTo("E") == 0 && TextUtils.isEmpty(this.emailEdit.getText().toString()) && TextUtils.isEmpty(this.phoneEdit.getText().toString()))
        {
            this.validationErrors.add(this.messages.getProperty("err_msg_contact_info_missing"));
            valid = false;
        }

        return valid;
    }

    /**
     * Mirror of validateContactInfoRequired for every type other than "E", using the softer
     * message key that the contact-missing prompt also shows.
     */
    private boolean validateContactInfoOptional()
    {
        boolean valid = true;
        if (this.formTypeCode.compareTo("E") != 0 && TextUtils.isEmpty(this.emailEdit.getText().toString()) && TextUtils.isEmpty(this.phoneEdit.getText().toString()))
        {
            this.validationErrors.add(this.messages.getProperty("err_msg_contact_info_missing_2"));
            valid = false;
        }

        return valid;
    }

    /**
     * A phone number without a chosen contact time is an error; a contact time without a phone is
     * accepted.
     */
    private boolean validateCallTime()
    {
        boolean valid = true;
        if (!TextUtils.isEmpty(this.phoneEdit.getText().toString()) && TextUtils.isEmpty(this.contactTime))
        {
            this.validationErrors.add(this.messages.getProperty("err_msg_callyouat_missing"));
            valid = false;
        }

        return valid;
    }

    /**
     * Non-cancellable choice between resuming and discarding a saved form. The show listener
     * adjusts button layout, and the dialog is shown here before it is returned.
     */
    private Dialog createFollowupOrDraftDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_followup_or_getdraft_title);
        builder.setMessage(R.string.dlg_followup_or_getdraft_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_followup_or_getdraft_pos, new ResumeSavedFormListener(this));
        builder.setNegativeButton(R.string.dlg_followup_or_getdraft_neg, new DiscardSavedFormListener(this));
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ButtonLayoutShowListener(this, dialog));
        dialog.show();
        return dialog;
    }

    /**
     * Asks whether to keep the entered contact data as prefill. The positive button skips saving,
     * the negative one saves, and neither can be bypassed with the back key.
     */
    private Dialog createPrefillDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dlg_ask_for_collect_prefill_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_ask_for_collect_prefill_pos, new SkipPrefillListener(this));
        builder.setNegativeButton(R.string.dlg_ask_for_collect_prefill_neg, new SavePrefillListener(this));
        return builder.create();
    }

    /**
     * Single-button notice shown after a draft is saved; its listener closes dialog 115.
     */
    private Dialog createSavedAckDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_saved_ack_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_saved_ack_pos, new CloseDialog115Listener(this));
        return builder.create();
    }

    /**
     * The message is left empty here because onPrepareDialog sets it to the record's reference
     * number each time the dialog is shown. The positive button only closes the dialog; deletion
     * runs from the negative button.
     */
    private Dialog createClearHistoryDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.menu_remove_history);
        builder.setMessage("");
        builder.setPositiveButton(R.string.dlg_confirm_clear_all_history_pos, null);
        builder.setNegativeButton(R.string.dlg_confirm_clear_all_history_neg, new DeleteHistoryListener(this));
        return builder.create();
    }

    /**
     * Non-cancellable spinner shown as dialog 502 while a history delete runs;
     * onHistoryDeleteResult removes it.
     */
    private Dialog createDeleteProgressDialog()
    {
        AppUtils.loadLanguagePreference(this);
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(this.getResources().getString(R.string.dlg_delete_history_in_progress_msg));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Collects the device account names that look like email addresses, in account order. It
     * returns null rather than an empty list when none match.
     */
    final ArrayList findAccountEmails()
    {
        ArrayList emails = new ArrayList<>(2);
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(this).getAccounts();
        Toast.makeText(this, accounts.length + "", Toast.LENGTH_LONG).show();

        for (Account account : accounts)
        {
            if (emailPattern.matcher(account.name).matches())
            {
                emails.add(account.name);
            }
        }

        return emails.size() == 0 ? null : emails;
    }

    /**
     * Checks emailEdit against the length and format patterns through AppUtils, which returns null
     * for a valid address or an error message. With showToast the field shakes and the message is
     * toasted; otherwise the message is collected for the error dialog. The text colour is updated
     * in both modes.
     */
    boolean validateEmail(boolean showToast)
    {
        AppUtils.loadLanguagePreference(this);
        // Both patterns are compiled once, case-insensitively, and reused for every later check.
        if (this.emailLenPattern == null)
        {
            this.emailLenPattern = Pattern.compile(this.getResources().getString(R.string.param_email_len_check_re), Pattern.CASE_INSENSITIVE);
        }

        if (this.emailFormatPattern == null)
        {
            this.emailFormatPattern = Pattern.compile(this.getResources().getString(R.string.param_email_format_check_re), Pattern.CASE_INSENSITIVE);
        }

        String error = AppUtils.validateEmail(this.emailEdit.getText().toString(), this.messages, this.emailLenPattern, this.emailFormatPattern);
        if (error == null)
        {
            this.emailEdit.setTextColor(this.normalTextColors);
        }
        else
        {
            this.emailEdit.setTextColor(this.invalidTextColor);
            if (showToast)
            {
                this.emailEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_edt));
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
            else
            {
                this.validationErrors.add(error);
            }
        }

        return error == null;
    }

    /**
     * Same flow as validateEmail for the phone field, using a single pattern compiled from a
     * resource on first use.
     */
    boolean validatePhone(boolean showToast)
    {
        AppUtils.loadLanguagePreference(this);

        if (this.phonePattern == null)
        {
            this.phonePattern = Pattern.compile(this.getResources().getString(R.string.param_phone_check_re));
        }

        String error = AppUtils.validatePhone(this.phoneEdit.getText().toString(), this.messages, this.phonePattern);

        if (error == null)
        {
            this.phoneEdit.setTextColor(this.normalTextColors);
        }
        else
        {
            this.phoneEdit.setTextColor(this.invalidTextColor);
            if (showToast)
            {
                this.phoneEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_edt));
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
            else
            {
                this.validationErrors.add(error);
            }
        }

        return error == null;
    }

    /**
     * Same flow for the name. The length limit and the cap on reported unsupported characters come
     * from integer resources, loaded only while still at -1.
     */
    boolean validateName(boolean showToast)
    {
        AppUtils.loadLanguagePreference(this);

        if (this.nameMaxLen < 0)
        {
            this.nameMaxLen = this.getResources().getInteger(R.integer.param_name_max_len);
        }

        if (this.maxUnsupportedChars < 0)
        {
            this.maxUnsupportedChars = this.getResources().getInteger(R.integer.param_max_unsupported_chars_to_report);
        }

        String error = AppUtils.validateText(this.nameEdit.getText().toString(), this.messages, this.nameMaxLen, this.maxUnsupportedChars);
        if (error == null)
        {
            this.nameEdit.setTextColor(this.normalTextColors);
        }
        else
        {
            this.nameEdit.setTextColor(this.invalidTextColor);
            if (showToast)
            {
                this.nameEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_edt));
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
            else
            {
                this.validationErrors.add(error);
            }
        }

        return error == null;
    }

    /**
     * Validates the trimmed details text, in this order: empty text, length over the limit, then
     * unsupported characters. Only the first failing rule reports. Empty details are accepted when
     * a voice file is attached, and the empty message depends on whether a microphone exists.
     */
    boolean validateDetails(boolean showToast)
    {
        boolean valid = true;
        AppUtils.loadLanguagePreference(this);
        String details = this.detailsEdit.getText().toString().trim();
        if (details.length() == 0)
        {
            if (this.voiceFilePath != null)
            {
                this.detailsEdit.setTextColor(this.normalTextColors);
            }
            else
            {
                String error;
                if (this.hasMicrophone)
                {
                    error = this.messages.getProperty("err_msg_data_freetext_mandatory");
                }
                else
                {
                    error = this.messages.getProperty("err_msg_data_freetext_mandatory_no_mic");
                }

                if (showToast)
                {
                    this.detailsEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_edt));
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    valid = false;
                }
                else
                {
                    this.validationErrors.add(error);
                    valid = false;
                }
            }
        }
        else
        {
            // For example, with a limit of 500 a trimmed text of 501 characters fails here, and
            // the limit is inserted into the message.
            if (this.detailsMaxLen < 0)
            {
                this.detailsMaxLen = this.getResources().getInteger(R.integer.param_details_max_len);
            }

            if (details.length() > this.detailsMaxLen)
            {
                this.detailsEdit.setTextColor(this.invalidTextColor);
                String error = MessageFormat.format(this.messages.getProperty("err_msg_data_freetext_exceed_maxlength"),
                        this.detailsMaxLen);
                if (showToast)
                {
                    this.detailsEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_edt));
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    valid = false;
                }
                else
                {
                    this.validationErrors.add(error);
                    valid = false;
                }
            }
            else
            {
                if (this.maxUnsupportedChars < 0)
                {
                    this.maxUnsupportedChars = this.getResources().getInteger(R.integer.param_max_unsupported_chars_to_report);
                }

                // Returns null when every character is supported; otherwise the returned string is
                // inserted into the error message.
                String unsupported = AppUtils.findUnsupportedChars(details, this.maxUnsupportedChars);
                if (unsupported != null)
                {
                    this.detailsEdit.setTextColor(this.invalidTextColor);
                    String error = MessageFormat.format(this.messages.getProperty("err_msg_unsupport_characters"), unsupported);
                    if (showToast)
                    {
                        this.detailsEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_edt));
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                        valid = false;
                    }
                    else
                    {
                        this.validationErrors.add(error);
                        valid = false;
                    }
                }
                else
                {
                    this.detailsEdit.setTextColor(this.normalTextColors);
                }
            }
        }

        return valid;
    }

    /**
     * Returns true when no voice file is set, because the recording is optional, or when the file
     * exists, is readable and is not empty. An empty file and a missing or unreadable file are
     * reported with different messages.
     */
    boolean validateVoiceFile(boolean showToast)
    {
        boolean valid = false;
        AppUtils.loadLanguagePreference(this);
        if (this.voiceFilePath != null)
        {
            File file = new File(this.voiceFilePath);
            if (file.exists() && file.canRead())
            {
                if (file.length() == 0L)
                {
                    String error = MessageFormat.format(this.messages.getProperty("err_file_empty_file"),
                            this.getResources().getString(R.string.msg_voice_details));
                    if (showToast)
                    {
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        this.validationErrors.add(error);
                    }
                }
                else
                {
                    valid = true;
                }
            }
            else
            {
                String error = MessageFormat.format(this.messages.getProperty("err_file_corrupt_file"),
                        this.getResources().getString(R.string.msg_voice_details));
                Log.d("file error", "0");
                if (showToast)
                {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    this.validationErrors.add(error);
                }
            }
        }
        else
        {
            valid = true;
        }

        return valid;
    }

    /**
     * Prepares the captcha dialog each time it is shown. If a usable captcha is cached (audio path
     * in voice mode, or any cached bitmap) it is shown again and Continue is enabled. Otherwise
     * Continue is disabled, the spinner shows and a new fetch starts whose result arrives in
     * onCaptchaGenerated.
     */
    final void refreshCaptchaDialog()
    {
        Resources resources = this.getResources();
        ((EditText) this.captchaDialog.findViewById(R.id.edt_captcha)).setText("");
        this.captchaDialog.findViewById(R.id.btn_cancel).setEnabled(true);
        // The && binds tighter than ||, so a cached bitmap reuses the dialog even in voice mode,
        // and in that case the audio button is shown.
        if ("voice".compareTo(this.prefs.getString("prefCaptchaType", "text")) == 0 && this.captchaAudioPath != null || this.captchaBitmap != null)
        {
            this.captchaDialog.findViewById(R.id.btn_continue).setEnabled(true);
            this.captchaDialog.findViewById(R.id.prg_captcha).setVisibility(View.GONE);
            if ("voice".compareTo(this.prefs.getString("prefCaptchaType", "text")) == 0)
            {
                this.captchaDialog.findViewById(R.id.btn_audio_captcha).setVisibility(View.VISIBLE);
                this.captchaDialog.findViewById(R.id.img_captcha).setVisibility(View.INVISIBLE);
            }
            else
            {
                this.captchaDialog.findViewById(R.id.btn_audio_captcha).setVisibility(View.INVISIBLE);
                ImageView captchaImage = (ImageView) this.captchaDialog.findViewById(R.id.img_captcha);
                captchaImage.setImageDrawable(new BitmapDrawable(resources, this.captchaBitmap));
                captchaImage.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            this.captchaDialog.findViewById(R.id.btn_continue).setEnabled(false);
            this.captchaDialog.findViewById(R.id.prg_captcha).setVisibility(View.VISIBLE);
            this.captchaDialog.findViewById(R.id.btn_audio_captcha).setVisibility(View.INVISIBLE);
            this.captchaDialog.findViewById(R.id.img_captcha).setVisibility(View.INVISIBLE);

            resources.getString(R.string.param_check_submit_redirect_url);
            String redirectUrl = resources.getString(R.string.param_check_submit_redirect_url_ipv4);
            // The captcha type preference selects both the URL suffix and whether the fetch task
            // expects audio instead of an image.
            String urlSuffix = "voice".compareTo(this.prefs.getString("prefCaptchaType", "text")) == 0
                    ? resources.getString(R.string.param_audio_captcha_gen_url_suffix)
                    : resources.getString(R.string.param_captcha_gen_url_suffix);

            // The old audio file is deleted and its path cleared before the new download, so a
            // stale clip cannot be played.
            if ("voice".compareTo(this.prefs.getString("prefCaptchaType", "text")) == 0)
            {
                this.deleteCaptchaAudioFile();
            }

            // A fresh SSL client is created for every fetch and kept in httpClient, so the captcha
            // check and the later submission use the same client as this fetch.
            this.httpClient = this.createHttpClient(true);
            this.captchaTask = new RedirectImageFetchTask(this, this.httpClient, redirectUrl, urlSuffix,
                    "voice".compareTo(this.prefs.getString("prefCaptchaType", "text")) == 0);
            this.captchaTask.execute(new Void[0]);
        }

    }

    /**
     * Builds an HTTP client with the app's parameters and user agent; the user agent is looked up
     * once and cached. true gives the app's SslHttpClient, false a plain DefaultHttpClient.
     */
    DefaultHttpClient createHttpClient(boolean useSslClient)
    {
        HttpParams params = AppUtils.createHttpParams(this);
        if (this.userAgent == null)
        {
            this.userAgent = AppUtils.getUserAgent(this);
        }

        HttpProtocolParams.setUserAgent(params, this.userAgent);
        return useSslClient ? new SslHttpClient(this, params) : new DefaultHttpClient(params);
    }

    final void startSubmitForm()
    {
        // Any hard validation error shows the error list in dialog 107 and stops the send.
        if (!this.validateForm())
        {
            this.showDialog(107);
        }
        else if (!this.validateFormNoContact())
        {
            // Only the optional contact rule failed here, so dialog 1072 lets the user add contact
            // details or send anyway.
            this.showDialog(1072);
        }
        else
        {
            // All checks passed, so the server maintenance status is fetched;
            // handleMaintCheckResponse continues the send on maintHandler's thread.
            this.maintCheckTask = new MaintenanceCheckTask(this.maintHandler, this.createHttpClient(true), this.maintUrl);
            this.maintCheckTask.execute(new Void[0]);
        }
    }

    /**
     * Registers for call-state changes so a phone call can interrupt recording or playback;
     * stopPhoneStateListening removes the registration with LISTEN_NONE.
     */
    final void startPhoneStateListening()
    {
        ((TelephonyManager) this.getSystemService("phone")).listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    final void stopPhoneStateListening()
    {
        ((TelephonyManager) this.getSystemService("phone")).listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Creates the partial wake lock on first use so the CPU keeps running with the screen off
     * during recording or playback.
     */
    final void acquireWakeLock()
    {
        if (this.wakeLock == null)
        {
            this.wakeLock = ((PowerManager) this.getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MainFormActivity.class.getName());
        }

        this.wakeLock.acquire();
    }

    /**
     * Safe to call when no lock is held; nulling the field makes the next acquireWakeLock create a
     * new lock.
     */
    final void releaseWakeLock()
    {
        if (this.wakeLock != null)
        {
            this.wakeLock.release();
            this.wakeLock = null;
        }

    }

    /**
     * Posts an ongoing notification with id 1, which replaces any earlier one with the same id.
     * cancelNotification removes it when the activity resumes. The content intent carries only an
     * action string.
     */
    void showVoiceNotification(String title)
    {
        Resources resources = this.getResources();
        NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
        Context context = this.getApplicationContext();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent("com.rj.notitfications.SECACTIVITY"), 0);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(false);
        builder.setTicker("");
        builder.setContentTitle(title);
        builder.setContentText(resources.getString(R.string.msg_voice_details_in_progress_status));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setNumber(100);
        notificationManager.notify(1, builder.getNotification());
    }

    private void cancelNotification()
    {
        ((NotificationManager) this.getSystemService("notification")).cancel(1);
    }

    /**
     * True only when the "savedForm.bin" draft exists, has a voice path, and that path equals the
     * current voiceFilePath; a null current path always gives false.
     */
    final boolean hasSavedVoiceDetails()
    {
        FormData savedForm = AppUtils.loadFormState(this, "savedForm.bin");
        return savedForm != null && savedForm.filePath != null ? savedForm.filePath.equals(this.voiceFilePath) : false;
    }

    /**
     * asSaved picks which FormData slot holds the form type. The FormData field names do not
     * match their contents; for example, category holds the details text.
     */
    void saveDraftForm(boolean asSaved, String fileName)
    {
        // onPause passes asSaved true, so the form type goes into savedValue; onBackPressed passes
        // false, so it goes into defaultValue. loadDraftForm reads neither slot, and formTypeCode
        // always comes from the intent.
        FormData form = new FormData();
        if (asSaved)
        {
            form.savedValue = this.formTypeCode;
        }
        else
        {
            form.defaultValue = this.formTypeCode;
        }

        // loadDraftForm reads every slot back into the same member, so any mapping changed here
        // must change there too.
        form.images = this.attachFieldIds;
        form.videos = this.attachFileSizes;
        form.attachments = this.attachFileTypes;
        form.latitude = this.latitude;
        form.longitude = this.longitude;
        form.address = this.locationAddress;
        form.filePath = this.voiceFilePath;
        form.category = this.detailsEdit.getText().toString();
        form.title = this.nameEdit.getText().toString();
        form.description = this.emailEdit.getText().toString();
        form.contactName = this.phoneEdit.getText().toString();
        form.contactPhone = this.contactTime;
        form.anonymous = this.dataPrivacy;
        // follow-up state
        form.agreed = this.isFollowup;
        form.remarks = this.oriTxnId;
        AppUtils.saveFormState(this, form, fileName);
    }

    /**
     * Restores the form from a stored FormData file and returns false when no such file loads.
     * With deleteAfterLoad the file is removed, so onCreate applies the same draft only once.
     */
    private boolean loadDraftForm(String fileName, boolean deleteAfterLoad)
    {
        boolean loaded = false;
        FormData form = AppUtils.loadFormState(this, fileName);
        if (form != null)
        {
            this.attachFieldIds = form.images;
            this.attachFileSizes = form.videos;
            this.attachFileTypes = form.attachments;
            this.latitude = form.latitude;
            this.longitude = form.longitude;
            this.locationAddress = form.address;
            String location = this.locationAddress;
            // A draft without an address falls back to showing the raw coordinates.
            // locationAddress itself stays as the draft holds it.
            if (location == null || location.length() == 0)
            {
                location = this.getResources().getString(R.string.msg_gps_location_fmt,
                        Double.valueOf(this.latitude), Double.valueOf(this.longitude));
            }

            // The button text is set before the voice state is restored, and updateLocationButton
            // in onCreate may later replace it with the address or a lookup.
            this.locationButton.setText(location);
            this.voiceFilePath = form.filePath;
            // A stored voice path switches the panel to recorded mode; the duration is read from
            // the file, and a failure leaves the duration unchanged.
            if (this.voiceFilePath != null && this.voiceFilePath.length() > 0)
            {
                this.voiceDetailsShown = true;
                this.voiceMode = 2;

                try
                {
                    AudioPlayer player = new AudioPlayer(null, this.voiceFilePath);
                    this.voiceDurationSeconds = player.getDuration() / 1000;
                    player.resetAndRelease();
                }
                catch (IOException e)
                {
                    // duration stays unknown
                }
            }

            this.detailsEdit.setText(form.category);
            this.nameEdit.setText(form.title);
            this.emailEdit.setText(form.description);
            this.phoneEdit.setText(form.contactName);
            // Any non-empty name, email or phone opens the contact section, as in
            // applyContactPrefill.
            if (form.title.length() > 0 || form.description.length() > 0 || form.contactName.length() > 0)
            {
                this.contactInfoShown = true;
            }

            this.contactTime = form.contactPhone;
            this.dataPrivacy = form.anonymous;
            // follow-up state
            this.isFollowup = form.agreed;
            this.oriTxnId = form.remarks;
            if (deleteAfterLoad)
            {
                AppUtils.deleteStoredFile(this, fileName);
            }

            loaded = true;
        }

        return loaded;
    }

    /**
     * Takes over objects kept across a configuration change. Tasks and the recorder and player are
     * pointed at this instance or its handlers so callbacks reach the new activity rather than the
     * destroyed one.
     */
    private void restoreRetainedState(MainFormRetainedState retained)
    {
        if (retained.captchaToken != null)
        {
            this.captchaToken = retained.captchaToken;
        }

        if (retained.httpClient != null)
        {
            this.httpClient = retained.httpClient;
        }

        if (retained.formSubmitTask != null)
        {
            this.formSubmitTask = retained.formSubmitTask;
            this.formSubmitTask.setActivity(this);
        }

        if (retained.photoAddresses != null)
        {
            this.photoAddresses = retained.photoAddresses;
        }

        if (retained.photoInfos != null)
        {
            this.photoInfos = retained.photoInfos;
        }

        if (retained.voiceRecorder != null)
        {
            this.voiceRecorder = retained.voiceRecorder;
            this.voiceRecorder.setHandler(this.timerHandler);
        }

        if (retained.voicePlayer != null)
        {
            this.voicePlayer = retained.voicePlayer;
            this.voicePlayer.setHandler(this.timerHandler);
        }

        // voiceMode has already been restored from the Bundle at this point. An ongoing recording
        // or playback therefore gets its wake lock, call listener and timer back, with the first
        // tick 100 ms later.
        if (this.voiceMode == 1 || this.voiceMode == 3)
        {
            this.acquireWakeLock();
            this.startPhoneStateListening();
            this.timerHandler.sendEmptyMessageDelayed(4, 100L);
        }

        if (retained.mapImage != null)
        {
            this.mapImage = retained.mapImage;
        }

        if (retained.captchaBitmap != null)
        {
            this.captchaBitmap = retained.captchaBitmap;
        }

        if (retained.deleteHistoryTask != null)
        {
            this.deleteHistoryTask = retained.deleteHistoryTask;
            this.deleteHistoryTask.setActivity(this);
        }

        if (retained.maintCheckTask != null)
        {
            this.maintCheckTask = retained.maintCheckTask;
            this.maintCheckTask.setResultHandler(this.maintHandler);
        }

    }

    /**
     * Opens the given URL in the app's own web view screen with button action 1.
     */
    private void openWebUrl(String url)
    {
        Intent intent = new Intent(this.getApplicationContext(), WebViewActivity.class);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.url", url);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.btn_action", 1);
        this.startActivity(intent);
    }

    // Makes the "OPS003" reference and the second link text of the message clickable
    private SpannableStringBuilder linkifyText(String text)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int firstStart = text.indexOf("OPS003");
        int firstEnd = text.indexOf("OPS003") + 6;
        int secondStart;
        int secondEnd;
        // When the second link text is 7 characters long, the span starts 3 characters in. For a
        // 7-character link text the span then covers its last four characters, and the check below
        // accepts it only if those four read "mail". For any other length the whole link text is
        // spanned.
        if (this.getString(R.string.strSecondLinkText).length() == 7)
        {
            secondStart = text.indexOf(this.getString(R.string.strSecondLinkText)) + 3;
            secondEnd = text.indexOf(this.getString(R.string.strSecondLinkText)) + this.getString(R.string.strSecondLinkText).length();
        }
        else
        {
            secondStart = text.indexOf(this.getString(R.string.strSecondLinkText));
            secondEnd = text.indexOf(this.getString(R.string.strSecondLinkText)) + this.getString(R.string.strSecondLinkText).length();
        }

        // Each span is attached only when the text at the computed range really matches, so a
        // message without the second link text gets no span there.
        if (text.substring(firstStart, firstEnd).equals("OPS003"))
        {
            builder.setSpan(new FirstLinkSpan(this), firstStart, firstEnd, 0);
        }

        String secondText = text.substring(secondStart, secondEnd);
        if (secondText.equals(this.getString(R.string.strSecondLinkText)) || secondText.equals("mail"))
        {
            builder.setSpan(new SecondLinkSpan(this), secondStart, secondEnd, 0);
        }

        return builder;
    }

    /**
     * Non-cancellable prompt, so the user must pick a button. The positive button only dismisses
     * dialog 102 and the negative one records agreement to tracking.
     */
    private Dialog createLocationTrackingDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dlg_ask_for_location_tracking_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_ask_for_location_tracking_pos, new DismissDialog102Listener(this));
        builder.setNegativeButton(R.string.dlg_ask_for_location_tracking_neg, new AgreeLocationListener(this));
        return builder.create();
    }

    /**
     * Non-cancellable prompt shown when location is off. The positive button dismisses dialog 103
     * and the negative one handles going to the location settings.
     */
    private Dialog createLocationDisabledDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dlg_location_disabled_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_location_disabled_pos, new DismissDialog103Listener(this));
        builder.setNegativeButton(R.string.dlg_location_disabled_neg, new AgreeLocationSettingsListener(this));
        return builder.create();
    }

    /**
     * Non-cancellable prompt before showing the map when location service is off. The positive
     * button declines and the negative one retries.
     */
    private Dialog createCheckLocationServiceDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dlg_check_location_service_upon_showmap_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_check_location_service_upon_showmap_pos, new DeclineLocationListener(this));
        builder.setNegativeButton(R.string.dlg_check_location_service_upon_showmap_neg, new RetryLocationListener(this));
        return builder.create();
    }

    /**
     * Asks before reading the device accounts. The positive button dismisses dialog 104 and the
     * negative one starts the email pick.
     */
    private Dialog createReadEmailDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dlg_read_email_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_read_email_pos, new DismissDialog104Listener(this));
        builder.setNegativeButton(R.string.dlg_read_email_neg, new EmailPickListener(this));
        return builder.create();
    }

    private Dialog createEmailChooserDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_read_email_choose);
        // The items come from accountEmails, which must be filled before dialog 106 is first
        // created; the list is fixed at creation.
        builder.setItems(this.accountEmails, new EmailChoiceListener(this));
        builder.setOnCancelListener(new CancelEmailChoiceListener(this));
        return builder.create();
    }

    /**
     * The adapter starts empty; onPrepareDialog refills it from validationErrors every time dialog
     * 107 is shown, because the built dialog is reused.
     */
    private Dialog createValidationErrorDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_validation_error_title);
        builder.setAdapter(new ArrayAdapter<>(this, R.layout.list_validation_error_msg), null);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_validation_error_pos, new ClearValidationErrorsListener(this));
        return builder.create();
    }

    /**
     * Dialog 1072 uses its own centred TextView rather than setMessage. The positive button
     * continues the submission and the negative one clears the list. It is shown here before it is
     * returned.
     */
    private Dialog createContactInfoMissingDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView messageView = new TextView(this);
        messageView.setText(R.string.err_msg_contact_info_missing_2);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setTextColor(Color.rgb(255, 255, 255));
        messageView.setHighlightColor(Color.TRANSPARENT);
        messageView.setTextSize(16.0F);
        builder.setView(messageView);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_validation_error_neg1, new SubmitConfirmListener(this));
        builder.setNegativeButton(R.string.dlg_validation_error_pos1, new ClearListListener(this));
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new EqualButtonsShowListener(this, dialog));
        dialog.show();
        return dialog;
    }

    /**
     * Picks the message and buttons by form kind. A follow-up shows a message that depends on
     * dataPrivacy and has a single continue button. A new report shows the plain submit message
     * with two buttons whose listeners record the privacy choice.
     */
    private Dialog createSubmitConfirmDialog()
    {
        String message;
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_submit_title);
        if (this.isFollowup)
        {
            if (this.dataPrivacy)
            {
                builder.setMessage(R.string.dlg_submit_can_disclose_msg);
                message = this.getResources().getString(R.string.dlg_submit_can_disclose_msg);
            }
            else
            {
                builder.setMessage(R.string.dlg_submit_cannot_disclose_msg);
                message = this.getResources().getString(R.string.dlg_submit_cannot_disclose_msg);
            }
        }
        else
        {
            builder.setMessage(R.string.dlg_submit_msg);
            message = this.getResources().getString(R.string.dlg_submit_msg);
        }

        builder.setCancelable(false);
        if (this.isFollowup)
        {
            builder.setPositiveButton(R.string.dlg_submit_continue, new SubmitContinueListener(this));
        }
        else
        {
            builder.setPositiveButton(R.string.dlg_submit_pos, new PrivacyDeclineListener(this));
            builder.setNegativeButton(R.string.dlg_submit_neg, new PrivacyAcceptListener(this));
        }

        AlertDialog dialog = builder.create();

        // The dialog is shown before the message view is looked up, since AlertDialog installs its
        // content views when it is created. The null check covers a layout without that view.
        dialog.show();
        // The message is replaced with the linkified copy and given LinkMovementMethod, which is
        // what makes the spans clickable.
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        if (messageView != null)
        {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setTextColor(Color.rgb(255, 255, 255));
            messageView.setHighlightColor(Color.TRANSPARENT);
            messageView.setText(this.linkifyText(message), TextView.BufferType.SPANNABLE);
            messageView.setTextSize(16.0F);
        }
        return dialog;
    }

    /**
     * Builds the captcha view and wires its buttons: cancel, continue with the answer, tap the
     * image for a new captcha, play audio, and Enter in the answer field. The dialog is also
     * stored in captchaDialog for refreshCaptchaDialog and onCaptchaGenerated.
     */
    private Dialog createCaptchaDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_captcha_title);
        View view = this.getLayoutInflater().inflate(R.layout.view_captcha, null);
        builder.setView(view);
        builder.setCancelable(false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new CancelCaptchaListener(this));
        view.findViewById(R.id.btn_continue).setOnClickListener(new CaptchaSubmitListener(this));
        view.findViewById(R.id.img_captcha).setOnClickListener(new ResetCaptchaListener(this));
        view.findViewById(R.id.btn_audio_captcha).setOnClickListener(new AudioCaptchaListener(this));
        view.findViewById(R.id.edt_captcha).setOnKeyListener(new EnterKeyListener(this));
        this.captchaDialog = builder.create();
        return this.captchaDialog;
    }

    /**
     * Horizontal style so the values passed to setUploadProgress show as a bar; it cannot be
     * cancelled while the upload runs.
     */
    private Dialog createSubmitProgressDialog()
    {
        AppUtils.loadLanguagePreference(this);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setMessage(this.getResources().getString(R.string.dlg_form_submit_in_progress_msg));
        this.progressDialog.setCancelable(false);
        return this.progressDialog;
    }

    /**
     * Same reuse pattern as the validation dialog: the adapter starts empty and onPrepareDialog
     * fills it from submitErrors.
     */
    private Dialog createSubmitErrorDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_submit_error_title);
        builder.setAdapter(new ArrayAdapter<>(this, R.layout.list_submit_error_msg), null);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_submit_error_pos, new ClearSubmitErrorsListener(this));
        return builder.create();
    }

    /**
     * Creating this dialog also starts PhotoLocationTask. Since onCreateDialog runs only when no
     * dialog with id 112 exists, onPhotoLocationsLoaded removes it so the next request builds it
     * again and reruns the task.
     */
    private Dialog createPhotoLocationDialog()
    {
        AppUtils.loadLanguagePreference(this);
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(this.getResources().getString(R.string.dlg_loading_photo_location_msg));
        dialog.setCancelable(false);
        this.photoLocationTask = new PhotoLocationTask(this, this.attachFieldIds, this.attachFileTypes);
        this.photoLocationTask.execute(new Void[0]);
        return dialog;
    }

    /**
     * Builds the location choices once per dialog creation. The list order is: the current
     * location (only when tracking is agreed), then pick on map, then each photo address. With
     * tracking and two photo addresses there are four items at indices 0 to 3; without tracking
     * there are three, so the meaning of an index shifts by one.
     */
    private Dialog createLocationPickerDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources resources = this.getResources();
        ArrayList choices = new ArrayList<>();
        if (this.agreedToTrackLocation)
        {
            choices.add(resources.getString(R.string.dlg_pick_location_current_location));
        }

        choices.add(resources.getString(R.string.dlg_pick_location_user_pick));
        if (this.photoAddresses != null && this.photoAddresses.size() > 0)
        {
            for (String address : (ArrayList<String>) this.photoAddresses)
            {
                choices.add(address);
            }
        }

        builder.setTitle(R.string.dlg_pick_location_title);
        builder.setAdapter(new ArrayAdapter<>(this, R.layout.list_item_photo_addr, choices), new LocationChoiceListener(this));
        builder.setOnCancelListener(new LocationDialogCancelListener(this));
        return builder.create();
    }

    /**
     * Plays the downloaded captcha clip when its file is readable. Nothing happens when no clip is
     * stored, and an IOException shows a short failure toast.
     */
    final void playCaptchaAudio()
    {
        AppUtils.loadLanguagePreference(this);
        if (this.captchaAudioPath != null)
        {
            File file = new File(this.captchaAudioPath);
            if (file.canRead())
            {
                try
                {
                    FileInputStream stream = new FileInputStream(file);
                    try
                    {
                        new AudioPlayer(null, stream.getFD()).start();
                    }
                    finally
                    {
                        stream.close();
                    }
                }
                catch (IOException e)
                {
                    Toast.makeText(this, R.string.msg_play_captcha_audio_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * The path is cleared before the file is deleted, so no caller finds a path to a file being
     * removed; a missing file is not an error.
     */
    final void deleteCaptchaAudioFile()
    {
        this.captchaAudioPath = null;
        String path = AppUtils.getCaptchaFilePath(this);
        new File(path).delete();
    }

    /**
     * Once the voice panel is shown, its toggle listener is removed and the arrow hidden, so the
     * panel cannot be collapsed again. The "attached" label follows whether a voice file exists.
     */
    final void updateVoiceDetailsPanel()
    {
        if (this.voiceDetailsShown)
        {
            this.voiceDetailsToggle.setOnClickListener(null);
            this.findViewById(R.id.img_voice_details_toggle).setVisibility(View.INVISIBLE);
            this.voiceDetailsPanel.setVisibility(View.VISIBLE);
        }
        else
        {
            this.voiceDetailsPanel.setVisibility(View.GONE);
        }

        this.voiceAttachedText.setVisibility(this.voiceFilePath == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns a thumbnail for the attachment at position, or null if none can be produced.
     * Read-only records use the stored thumb_data blob, decrypted when isEncrypt is positive.
     * Editable forms ask MediaStore for the micro thumbnail of the image or video id.
     */
    private Bitmap getAttachmentThumbnail(int position)
    {
        Bitmap bitmap = null;
        String id = (String) this.attachFieldIds.get(position);
        String type = (String) this.attachFileTypes.get(position);
        AesCipher cipher = new AesCipher();
        if (this.readOnly)
        {
            String[] columns = {"thumb_data", "isEncrypt"};
            Cursor cursor = this.managedQuery(Uri.withAppendedPath(TxnAtthContract.txnAtthsUri, id), columns, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                byte[] thumbData;
                if (cursor.getInt(1) > 0)
                {
                    try
                    {
                        thumbData = cipher.decryptIfNotEmpty(cursor.getBlob(0));
                    }
                    catch (GeneralSecurityException e)
                    {
                        e.printStackTrace();
                        thumbData = null;
                    }
                }
                else
                {
                    thumbData = cursor.getBlob(0);
                }

                // A null blob, or one that failed to decrypt, leaves the result null rather than
                // decoding empty data.
                if (thumbData != null)
                {
                    bitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
                }
            }
        }
        else
        {
            try
            {
                if (type.compareTo("vnd.android.cursor.dir/image") == 0)
                {
                    Log.d("MainForm", "getThumbnail-s atthId = " + Long.parseLong(id));
                    // MICRO_KIND is the smallest thumbnail. The id must be a numeric
                    // MediaStore id, otherwise parseLong throws.
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.getContentResolver(), Long.parseLong(id), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    Log.d("MainForm", "getThumbnail-e bm = " + bitmap);
                }
                else if (type.compareTo("vnd.android.cursor.dir/video") == 0)
                {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(this.getContentResolver(), Long.parseLong(id), MediaStore.Video.Thumbnails.MICRO_KIND, null);
                }
            }
            catch (OutOfMemoryError e)
            {
                // Running out of memory while building a thumbnail is caught; the method returns
                // null after a garbage-collection request and a toast.
                System.gc();
                Toast.makeText(this.getApplicationContext(), R.string.msg_out_of_memory_when_gen_thumbnail, Toast.LENGTH_SHORT).show();
            }
        }

        return bitmap;
    }

    /**
     * Shows the attachment count and a preview of the last attachment, or the plain attach button
     * when the list is empty.
     */
    final void updateAttachmentPreview()
    {
        AppUtils.loadLanguagePreference(this);
        int count = this.attachFieldIds.size();

        if (count > 0)
        {
            this.attachMorePanel.setVisibility(View.VISIBLE);
            this.attachCountPanel.setVisibility(View.VISIBLE);
            this.attachButton.setVisibility(View.INVISIBLE);
            Bitmap thumbnail = this.getAttachmentThumbnail(count - 1);
            Resources resources = this.getResources();
            if (thumbnail != null)
            {
                // The thumbnail is scaled to 52 by 52, then given corners of radius 4; each
                // intermediate bitmap is recycled as soon as the next one exists.
                Bitmap scaled = AppUtils.scaleBitmap(this, thumbnail, 52, 52);
                thumbnail.recycle();
                Bitmap rounded = AppUtils.toRoundedCorners(this, scaled, 4);
                scaled.recycle();
                this.attachMoreButton.setImageDrawable(new BitmapDrawable(resources, rounded));
            }
            else
            {
                // No thumbnail usually means the file was removed outside the app; editable forms
                // say so, and a placeholder matching the media type is shown.
                if (!this.readOnly)
                {
                    Toast.makeText(this, R.string.msg_atth_remove_outside_app, Toast.LENGTH_LONG).show();
                }

                if (((String) this.attachFileTypes.get(count - 1)).compareTo("vnd.android.cursor.dir/video") == 0)
                {
                    this.attachMoreButton.setImageResource(R.drawable.ic_missing_thumbnail_video);
                }
                else
                {
                    this.attachMoreButton.setImageResource(R.drawable.ic_missing_thumbnail_picture);
                }
            }

            this.attachCountText.setText(String.valueOf(count));
        }
        else
        {
            this.attachMorePanel.setVisibility(View.INVISIBLE);
            this.attachCountPanel.setVisibility(View.INVISIBLE);
            this.attachButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the chosen location on the button. With both coordinates non-zero it uses the cached
     * map image, or starts an address lookup when no image is cached; otherwise it restores the
     * default label and removes any icon.
     */
    final void updateLocationButton()
    {
        Resources resources = this.getResources();
        if (this.latitude != 0.0D && this.longitude != 0.0D)
        {
            if (this.mapImage != null)
            {
                BitmapDrawable mapDrawable = new BitmapDrawable(resources, this.mapImage);
                this.locationButton.setCompoundDrawablesWithIntrinsicBounds(mapDrawable, null, null, null);
                if (this.locationAddress != null)
                {
                    this.locationButton.setText(this.locationAddress);
                }
            }
            else
            {
                if (this.locationAddress != null)
                {
                    this.locationButton.setText(this.locationAddress);
                }

                Log.d("TEST", this.latitude + "");
                // The lookup passes longitude as x and latitude as y to the geodata identify
                // service, matching how buildSubmissionPayload treats these fields.
                new AddressLookupTask(this).execute(new String[]
                        {"https://geodata.gov.hk/gs/api/v1.0.0/identify?x=" + this.longitude + "&y=" + this.latitude, "1"});
            }
        }
        else
        {
            this.locationButton.setText(R.string.btn_location);
            this.locationButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    /**
     * Same one-way reveal as the voice panel: once shown, the toggle listener is removed and the
     * arrow hidden.
     */
    final void updateContactInfoPanel()
    {
        if (this.contactInfoShown)
        {
            this.contactTogglePanel.setOnClickListener(null);
            this.findViewById(R.id.img_contact_info_toggle).setVisibility(View.INVISIBLE);
            this.contactPanel.setVisibility(View.VISIBLE);
        }
        else
        {
            this.contactPanel.setVisibility(View.GONE);
        }

    }

    // Shows the comma separated contact time codes as their display entries
    final void updateContactTimeLabel()
    {
        String label = "";
        if (this.contactTime != null)
        {
            // For example, with codes [A, B, C], entries [x, y, z] and contactTime "A,C", the
            // label becomes "x, z". Codes not found in the array are skipped, and a null
            // contactTime gives an empty label.
            StringTokenizer tokenizer = new StringTokenizer(this.contactTime, ",");
            StringBuilder builder = new StringBuilder();
            while (tokenizer.hasMoreTokens())
            {
                String code = tokenizer.nextToken();
                for (int index = 0; index < this.contactTimeCodes.length; index++)
                {
                    if (this.contactTimeCodes[index].compareTo(code) == 0)
                    {
                        if (builder.length() > 0)
                        {
                            builder.append(", ");
                        }

                        builder.append(this.contactTimeEntries[index]);
                        break;
                    }
                }
            }

            label = builder.toString();
        }

        this.contactTimeButton.setText(label);
    }

    /**
     * Sets the recording widgets for the current voiceMode and does nothing without a microphone.
     * Mode 0 allows recording, 1 turns the record button into stop, 2 allows play and remove, 3
     * turns the play button into stop. Read-only forms never enable record or remove.
     */
    final void updateRecordingControls()
    {
        if (this.hasMicrophone)
        {
            Resources resources = this.getResources();
            switch (this.voiceMode)
            {
            case 0:
                this.recordingIndicator.setVisibility(View.INVISIBLE);
                // The format takes elapsed minutes and seconds followed by total minutes and
                // seconds; before recording the total is the maximum length, for example 0:00 of
                // 3:00.
                this.voiceDurationText.setText(resources.getString(R.string.txt_recording_time_fmt, 0, 0, this.maxVoiceMinutes, 0));
                this.recordButton.setImageDrawable(resources.getDrawable(R.drawable.ic_record));
                this.recordButton.setEnabled(!this.readOnly);
                this.recordButton.setFocusable(!this.readOnly);
                this.playButton.setImageDrawable(resources.getDrawable(R.drawable.ic_play));
                this.playButton.setEnabled(false);
                this.playButton.setFocusable(false);
                this.removeVoiceButton.setEnabled(false);
                this.removeVoiceButton.setFocusable(false);
                break;
            case 1:
                this.recordingIndicator.setVisibility(View.VISIBLE);
                this.voiceDurationText.setText(resources.getString(R.string.txt_recording_time_fmt, 0, 0, this.maxVoiceMinutes, 0));
                this.recordButton.setImageDrawable(resources.getDrawable(R.drawable.ic_stop));
                this.recordButton.setEnabled(!this.readOnly);
                this.recordButton.setFocusable(!this.readOnly);
                this.playButton.setImageDrawable(resources.getDrawable(R.drawable.ic_play));
                this.playButton.setEnabled(false);
                this.playButton.setFocusable(false);
                this.removeVoiceButton.setEnabled(false);
                this.removeVoiceButton.setFocusable(false);
                break;
            case 2:
            {
                this.recordingIndicator.setVisibility(View.INVISIBLE);
                int duration = this.voiceDurationSeconds;
                // The stored duration is split into minutes and seconds, so 125 seconds shows a
                // total of 2 and 5.
                this.voiceDurationText.setText(resources.getString(R.string.txt_recording_time_fmt, 0, 0, duration / 60, duration % 60));
                this.recordButton.setImageDrawable(resources.getDrawable(R.drawable.ic_record));
                this.recordButton.setEnabled(false);
                this.recordButton.setFocusable(false);
                this.playButton.setImageDrawable(resources.getDrawable(R.drawable.ic_play));
                this.playButton.setEnabled(true);
                this.playButton.setFocusable(true);
                this.removeVoiceButton.setEnabled(!this.readOnly);
                this.removeVoiceButton.setFocusable(!this.readOnly);
                break;
            }
            case 3:
            {
                this.recordingIndicator.setVisibility(View.INVISIBLE);
                int duration = this.voiceDurationSeconds;
                this.voiceDurationText.setText(resources.getString(R.string.txt_recording_time_fmt, 0, 0, duration / 60, duration % 60));
                this.recordButton.setImageDrawable(resources.getDrawable(R.drawable.ic_record));
                this.recordButton.setEnabled(false);
                this.recordButton.setFocusable(false);
                this.playButton.setImageDrawable(resources.getDrawable(R.drawable.ic_stop));
                this.playButton.setEnabled(true);
                this.playButton.setFocusable(true);
                this.removeVoiceButton.setEnabled(false);
                this.removeVoiceButton.setFocusable(false);
                break;
            }
            default:
                break;
            }
        }

    }

    // Refreshes the elapsed/total time display and schedules the next tick on the next full second
    final void updateVoiceRecordingControls()
    {
        long startTime = this.voiceStartTime;
        // Elapsed time is rounded down to whole seconds since voiceStartTime.
        int elapsed = (int) ((SystemClock.uptimeMillis() - startTime) / 1000L);
        int elapsedMinutes = elapsed / 60;
        int elapsedSeconds = elapsed % 60;
        int totalMinutes;
        int totalSeconds;
        if (this.voiceMode == 1)
        {
            // The indicator swaps image every second, idle on even seconds and lit on odd ones,
            // which makes it blink.
            int led = elapsedSeconds % 2 == 0 ? R.drawable.idle_led : R.drawable.recording_led;
            this.recordingIndicator.setImageDrawable(this.getResources().getDrawable(led));
            totalMinutes = this.maxVoiceMinutes;
            totalSeconds = 0;
        }
        else
        {
            // During playback the total shown is the recording's length; during recording it is
            // the maximum minutes with zero seconds.
            int duration = this.voiceDurationSeconds;
            totalMinutes = duration / 60;
            totalSeconds = duration % 60;
        }

        String timeText = this.getResources().getString(R.string.txt_recording_time_fmt, elapsedMinutes, elapsedSeconds, totalMinutes, totalSeconds);
        this.voiceDurationText.setText(timeText);
        // The next tick is aimed at the next whole second after the start. For example, with a
        // start of 10,000 ms and a current uptime of 12,345 ms, elapsed is 2 and the message is
        // due at 13,000. sendEmptyMessageAtTime uses the same uptime clock.
        this.timerHandler.sendEmptyMessageAtTime(4, (elapsedMinutes * 60 + elapsedSeconds + 1) * 1000 + startTime);
    }

    /**
     * Stops an active recording or playback by clicking its button, so the toggle listener's
     * normal stop path runs. A notification is posted only when the screen is not in the
     * foreground. Idle and recorded modes are left alone.
     */
    final void stopVoiceRecording()
    {
        if (this.voiceMode == 1)
        {
            if (!this.isActive)
            {
                this.showVoiceNotification(this.getResources().getString(R.string.msg_voice_details_recording_stopped));
            }

            this.recordButton.performClick();
        }
        else if (this.voiceMode == 3)
        {
            if (!this.isActive)
            {
                this.showVoiceNotification(this.getResources().getString(R.string.msg_voice_details_playback_stopped));
            }

            this.playButton.performClick();
        }
    }

    /**
     * Opens a new form prefilled from the shown record for request code 105; onActivityResult then
     * finishes this screen with followup.done set.
     */
    final void openFollowupForm()
    {
        Intent intent = new Intent(this, EntryFormActivity.class);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.followup.refno", ((TextView) this.findViewById(R.id.txt_refno)).getText());
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.followup.type", this.followupType);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.followup.submittime", ((TextView) this.findViewById(R.id.txt_sub_time)).getText());
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.followup.details", this.historyDetailsView.getText());
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", this.askedForLocationTracking);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", this.agreedToTrackLocation);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.followup.dataprivacy", this.dataPrivacy);
        this.startActivityForResult(intent, 105);
    }

    /**
     * Opens the menu in draft mode for request code 106, whose result is handled like a follow-up.
     */
    final void openDraftMenu()
    {
        Intent intent = new Intent(this, MainMenuActivity.class);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.followup.draft", true);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", this.askedForLocationTracking);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", this.agreedToTrackLocation);
        this.startActivityForResult(intent, 106);
    }

    /**
     * Builds each managed dialog by id; the framework keeps the built dialog for reuse until
     * removeDialog is called, so content that changes per show belongs in onPrepareDialog. Ids not
     * listed go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
        case 101:
            dialog = this.createAttachmentMenuDialog();
            break;
        case 102:
            dialog = this.createLocationTrackingDialog();
            break;
        case 103:
            dialog = this.createLocationDisabledDialog();
            break;
        case 104:
            dialog = this.createReadEmailDialog();
            break;
        case 106:
            dialog = this.createEmailChooserDialog();
            break;
        case 107:
            dialog = this.createValidationErrorDialog();
            break;
        case 108:
        {
            dialog = this.createSubmitConfirmDialog();
            boolean isAlertDialog = dialog instanceof AlertDialog;
            break;
        }
        case 109:
            dialog = this.createCaptchaDialog();
            break;
        case 110:
            dialog = this.createSubmitProgressDialog();
            break;
        case 111:
            dialog = this.createSubmitErrorDialog();
            break;
        case 112:
            dialog = this.createPhotoLocationDialog();
            break;
        case 113:
            dialog = this.createLocationPickerDialog();
            break;
        case 114:
            dialog = this.createPrefillDialog();
            break;
        case 115:
            dialog = this.createSavedAckDialog();
            break;
        case 116:
            dialog = this.createFollowupOrDraftDialog();
            break;
        case 117:
            dialog = this.createCheckLocationServiceDialog();
            break;
        case 118:
            dialog = this.createClearHistoryDialog();
            break;
        case 502:
            dialog = this.createDeleteProgressDialog();
            break;
        case 1072:
            dialog = this.createContactInfoMissingDialog();
            break;
        default:
            break;
        }

        // Ids that produce no dialog here, including dialog 1 used for system errors, fall through
        // to BaseActivity.
        return dialog == null ? super.onCreateDialog(id) : dialog;
    }

    /**
     * Fills the JSON form, one info object per attachment, and one open stream per attachment,
     * with the info and stream lists in the same order. The voice file always comes last. It
     * returns the sum of attachment sizes in bytes, or -1 as soon as an attachment's MediaStore
     * row cannot be read. The caller owns and must close the streams.
     */
    public long buildSubmissionPayload(JSONObject json, ArrayList attachmentInfos, ArrayList attachmentStreams) throws FileNotFoundException, JSONException
    {
        json.put("type", this.formTypeCode);
        json.put("details", this.detailsEdit.getText().toString().trim());
        // Name, email and phone are sent only when the contact section is shown, and each only
        // when it is non-empty after trimming.
        if (this.contactInfoShown)
        {
            String name = this.nameEdit.getText().toString().trim();
            if (name != null && name.length() > 0)
            {
                json.put("name", name);
            }

            String email = this.emailEdit.getText().toString().trim();
            if (email != null && email.length() > 0)
            {
                json.put("email", email);
            }

            String phone = this.phoneEdit.getText().toString().trim();
            if (phone != null && phone.length() > 0)
            {
                json.put("phone", phone);
            }
        }

        json.put("time", this.contactTime);
        // The location is sent only when both values are non-zero. The raw values go out as the
        // HK80 fields and the converted ones as latitude and longitude.
        if (this.latitude != 0.0D && this.longitude != 0.0D)
        {
            // Longitude goes in as x and latitude as y, so second of the result is the WGS84
            // latitude and first the longitude.
            Pair wgs84 = convertHk80ToWgs84(new Pair(Double.valueOf(this.longitude), Double.valueOf(this.latitude)));
            json.put("latitude", wgs84.second);
            json.put("longitude", wgs84.first);
            json.put("latitudeHK80", this.latitude);
            json.put("longitudeHK80", this.longitude);

            String address = this.locationAddress;
            Log.d("TEST", wgs84.second + "|" + wgs84.first + "|" + this.latitude);
            if (address != null && address.length() > 0)
            {
                json.put("address", address);
            }
        }

        json.put("privacy", this.dataPrivacy ? "Y" : "N");
        json.put("oritxnid", this.oriTxnId);
        String[] imageColumns = new String[]{"_data", "title", "_size", "mime_type", "datetaken", "latitude", "longitude"};
        String[] videoColumns = new String[]{"_data", "title", "_size", "mime_type", "datetaken"};
        // Attachments are always resolved through MediaStore here, so the id list must hold
        // MediaStore ids, as it does on an editable form.
        int count = this.attachFieldIds.size();
        long totalSize = 0L;

        for (int index = 0; index < count; index++)
        {
            double photoLatitude = 0.0D;
            String type = (String) this.attachFileTypes.get(index);
            String id = (String) this.attachFieldIds.get(index);
            Uri uri;
            String[] columns;
            if (type.compareTo("vnd.android.cursor.dir/image") == 0)
            {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                columns = imageColumns;
            }
            else if (type.compareTo("vnd.android.cursor.dir/video") == 0)
            {
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                columns = videoColumns;
            }
            else
            {
                columns = null;
                uri = null;
            }

            Cursor cursor = this.managedQuery(uri, columns, null, null, null);
            if (cursor == null || !cursor.moveToFirst())
            {
                // An early -1 leaves any streams already opened for earlier attachments in
                // attachmentStreams.
                return -1L;
            }

            // openInputStream throws FileNotFoundException when the content is gone, and the
            // method passes it to the caller.
            InputStream stream = this.getContentResolver().openInputStream(uri);
            String fullPath = cursor.getString(0);
            // The file name is the part after the last "/": "/sdcard/DCIM/a.jpg" gives "a.jpg",
            // and a path without "/" is used as it is.
            int lastSlash = fullPath.lastIndexOf("/");
            String fileName;
            if (lastSlash == -1)
            {
                fileName = fullPath;
            }
            else
            {
                fileName = fullPath.substring(lastSlash + 1);
            }

            String title = cursor.getString(1);
            // Sizes add up across attachments; for example images of 1000 and 2500 bytes plus an
            // 800-byte voice file return 4300.
            long size = cursor.getInt(2);
            totalSize += size;
            String mimeType = cursor.getString(3);
            long dateTaken = cursor.getLong(4);
            double photoLongitude;
            // Only images carry their own coordinates; videos always report zero and get none.
            if (type.compareTo("vnd.android.cursor.dir/image") == 0)
            {
                if (!cursor.isNull(5))
                {
                    photoLatitude = cursor.getDouble(5);
                }
                else
                {
                    photoLatitude = 0.0D;
                }

                if (!cursor.isNull(6))
                {
                    photoLongitude = cursor.getDouble(6);
                }
                else
                {
                    photoLongitude = 0.0D;
                }
            }
            else
            {
                photoLongitude = 0.0D;
            }

            attachmentStreams.add(stream);
            JSONObject info = new JSONObject();
            info.put("name", fileName);
            info.put("title", title);
            info.put("size", size);
            info.put("date_taken", dateTaken);
            info.put("mime_type", mimeType);
            info.put("full_path", fullPath);
            // Photo coordinates are added only when both are non-zero, the same no-location rule
            // used for the form itself.
            if (photoLatitude != 0.0D && photoLongitude != 0.0D)
            {
                info.put("latitude", photoLatitude);
                info.put("longitude", photoLongitude);
            }

            info.put("orig_id", id);
            attachmentInfos.add(info);
        }

        // The voice file uses its base name for both name and title, its file length and
        // last-modified time as size and date, and a fixed audio/amr type.
        if (this.voiceFilePath != null)
        {
            int lastSlash = this.voiceFilePath.lastIndexOf("/");
            String voiceName;
            String voiceTitle;
            if (lastSlash == -1)
            {
                voiceName = this.voiceFilePath;
                voiceTitle = this.voiceFilePath;
            }
            else
            {
                voiceTitle = this.voiceFilePath.substring(lastSlash + 1);
                voiceName = voiceTitle;
            }

            File voiceFile = new File(this.voiceFilePath);
            long length = voiceFile.length();
            long lastModified = voiceFile.lastModified();
            String fullPath = this.voiceFilePath;
            JSONObject info = new JSONObject();
            info.put("name", voiceName);
            info.put("title", voiceTitle);
            info.put("size", length);
            info.put("date_taken", lastModified);
            info.put("mime_type", "audio/amr");
            info.put("full_path", fullPath);
            attachmentInfos.add(info);
            totalSize += length;
            attachmentStreams.add(new FileInputStream(this.voiceFilePath));
        }

        return totalSize;
    }

    /**
     * Forwards upload progress to the bar while the submit progress dialog exists; calls arriving
     * after dismissProgress are ignored.
     */
    public void setUploadProgress(int progress)
    {
        if (this.progressDialog != null)
        {
            this.progressDialog.setProgress(progress);
        }

    }

    /**
     * Request code 5 returns the edited attachment lists from the manage screen. The three lists
     * replace the current ones wholesale, and the preview is redrawn.
     */
    @Override
    protected void handleSelectedMedia(int requestCode, Intent data)
    {
        switch (requestCode)
        {
        case 5:
            this.attachFieldIds = data.getStringArrayListExtra("gov.hk.ogcio.tellme1823.extra.atth_file_id_list");
            this.attachFileSizes = data.getStringArrayListExtra("gov.hk.ogcio.tellme1823.extra.atth_file_size_list");
            this.attachFileTypes = data.getStringArrayListExtra("gov.hk.ogcio.tellme1823.extra.atth_file_type_list");
            this.updateAttachmentPreview();
            break;
        default:
            super.handleSelectedMedia(requestCode, data);
            break;
        }

    }

    /**
     * Receives the static map fetch result. On success the image is cached in mapImage; on failure
     * the button's left image is cleared. Either way a known address is shown, the button becomes
     * clickable again and the task reference is dropped.
     */
    public void onStaticMapResult(Bitmap map, int statusCode, Exception error)
    {
        AppUtils.loadLanguagePreference(this);
        Resources resources = this.getResources();
        BitmapDrawable mapDrawable;
        if (map == null)
        {
            resources.getString(R.string.msg_gen_static_map_fail_fmt, statusCode,
                    this.debugExceptions && error != null ? error.toString() : "");
            mapDrawable = null;
        }
        else
        {
            this.mapImage = map;
            mapDrawable = new BitmapDrawable(resources, this.mapImage);
        }

        if (this.locationAddress != null)
        {
            this.locationButton.setText(this.locationAddress);
        }

        this.locationButton.setCompoundDrawablesWithIntrinsicBounds(mapDrawable, null, null, null);
        this.locationButton.setClickable(true);
        this.staticMapTask = null;
    }

    /**
     * Removes the delete spinner and clears the task. A failure is toasted with the error. On
     * success, super.onBackPressed is called directly, which skips this class's draft-saving back
     * handling.
     */
    public void onHistoryDeleteResult(String error)
    {
        AppUtils.loadLanguagePreference(this);
        this.removeDialog(502);
        this.deleteHistoryTask = null;
        if (error != null)
        {
            Toast.makeText(this, this.getResources().getString(R.string.msg_clear_history_failed, error), Toast.LENGTH_LONG).show();
        }
        else
        {
            this.stopVoiceRecording();
            super.onBackPressed();
        }

    }

    /**
     * Shows the submit error dialog with two lines: the generic server message and the status
     * code, for example "ERROR500" for status 500.
     */
    public void onSubmitFailed(Exception error, int statusCode)
    {
        AppUtils.loadLanguagePreference(this);
        this.dismissProgress();
        this.submitErrors.clear();
        this.submitErrors.add(this.messages.getProperty("err_msg_server_error"));
        this.submitErrors.add("ERROR" + statusCode);
        this.showDialog(111);
    }

    /**
     * Stores the photo results, then removes dialog 112 so it is rebuilt and its task rerun next
     * time, and opens the location picker.
     */
    public void onPhotoLocationsLoaded(ArrayList infos, ArrayList addresses)
    {
        this.photoInfos = infos;
        this.photoAddresses = addresses;
        this.removeDialog(112);
        this.showDialog(113);
        this.photoLocationTask = null;
    }

    // Each entry is "<message key>" or "<message key>|<argument>"
    public void onSubmitErrors(JSONArray errors)
    {
        AppUtils.loadLanguagePreference(this);
        this.dismissProgress();
        int length = errors.length();
        // Old messages are cleared so dialog 111 shows only this response's errors.
        this.submitErrors.clear();

        for (int index = 0; index < length; index++)
        {
            String entry;
            // Entries that are not strings are skipped rather than failing the whole list.
            try
            {
                entry = errors.getString(index);
            }
            catch (JSONException e)
            {
                continue;
            }

            // For example, "err_x|5" with the message "Max {0}" becomes "Max 5". A key with no
            // argument gives the message unchanged.
            StringTokenizer tokenizer = new StringTokenizer(entry, "|");
            String key = tokenizer.nextToken();
            String argument;
            if (tokenizer.hasMoreTokens())
            {
                argument = tokenizer.nextToken();
            }
            else
            {
                argument = null;
            }

            String message = this.messages.getProperty(key);
            if (message != null)
            {
                if (argument != null)
                {
                    this.submitErrors.add(MessageFormat.format(message, argument));
                }
                else
                {
                    this.submitErrors.add(message);
                }
            }
            else
            {
                // Keys without a local message are shown raw, so the user still sees the server's
                // text.
                this.submitErrors.add(entry);
            }
        }

        this.showDialog(111);
    }

    /**
     * Handles the results of the screens this form opens. Missing permissions are requested again
     * first, on every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        this.requestMissingPermissions();
        Log.d("TEST", "CODE" + requestCode);
        Resources resources = this.getResources();
        switch (requestCode)
        {
        // Request code 5 with RESULT_OK only replaces the attachment lists; the location is left
        // unchanged.
        case 5:
            if (resultCode == RESULT_OK)
            {
                this.handleSelectedMedia(requestCode, data);
                break;
            }

            // Result code 1 from the attachment screen is handled as a location pick, the same as
            // request code 6, after the edited attachment lists are applied.
            if (resultCode == 1)
            {
                if (data != null)
                {
                    this.handleSelectedMedia(requestCode, data);
                    // The coordinates come back as strings and are parsed to doubles; a missing
                    // extra would make parseDouble throw.
                    double xvalue = Double.parseDouble(data.getStringExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6"));
                    double yvalue = Double.parseDouble(data.getStringExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6"));

                    // A new position is accepted only when both values are non-zero and at least
                    // one differs. Clearing the address and map image then makes
                    // updateLocationButton look them up again.
                    if (xvalue != 0.0D && yvalue != 0.0D && (xvalue != this.latitude || yvalue != this.longitude))
                    {
                        this.latitude = xvalue;
                        this.longitude = yvalue;
                        this.locationAddress = null;
                        this.mapImage = null;
                    }

                    // An address returned by the map wins; without one, the button shows the
                    // coordinates formatted by the resource string.
                    String location = data.getStringExtra("gov.hk.ogcio.tellme1823.extra.location");
                    if (location != null && location.length() != 0)
                    {
                        this.locationAddress = location;
                    }
                    else
                    {
                        location = resources.getString(R.string.msg_gps_location_fmt,
                                Double.valueOf(this.latitude), Double.valueOf(this.longitude));
                    }

                    this.locationButton.setText(location);
                }
                else
                {
                    // A result without data clears the location completely.
                    this.latitude = 0.0D;
                    this.longitude = 0.0D;
                    this.locationAddress = null;
                    this.mapImage = null;
                }

                Log.d("TEST", resultCode + " TEST");
                this.updateLocationButton();
            }

            break;
        // Request code 6 is the map screen; it follows the same rules as the result 1 path of
        // request code 5.
        case 6:
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    double xvalue = Double.parseDouble(data.getStringExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6"));
                    double yvalue = Double.parseDouble(data.getStringExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6"));
                    Log.d("TEST", xvalue + "|" + xvalue);
                    if (xvalue != 0.0D && yvalue != 0.0D && (xvalue != this.latitude || yvalue != this.longitude))
                    {
                        this.latitude = xvalue;
                        this.longitude = yvalue;
                        this.locationAddress = null;
                        this.mapImage = null;
                    }

                    String location = data.getStringExtra("gov.hk.ogcio.tellme1823.extra.location");
                    if (location != null && location.length() != 0)
                    {
                        this.locationAddress = location;
                    }
                    else
                    {
                        location = resources.getString(R.string.msg_gps_location_fmt,
                                Double.valueOf(this.latitude), Double.valueOf(this.longitude));
                    }

                    this.locationButton.setText(location);
                }
                else
                {
                    this.latitude = 0.0D;
                    this.longitude = 0.0D;
                    this.locationAddress = null;
                    this.mapImage = null;
                }

                Log.d("TEST", resultCode + " TEST");
                this.updateLocationButton();
            }

            break;
        // Request code 8 returns the chosen contact time codes, which are then shown as their
        // labels.
        case 8:
            if (resultCode == RESULT_OK)
            {
                this.contactTime = data.getStringExtra("gov.hk.ogcio.tellme1823.extra.contact_time_selected");
                this.updateContactTimeLabel();
            }

            break;
        case 9:
            break;
        // Request code 50 returns from the location settings. Tracking counts as agreed only if
        // GPS or network location is now enabled. The choice is saved, and the map then marks the
        // current position only in that case.
        case 50:
        {
            if (this.locationManager != null)
            {
                this.agreedToTrackLocation = this.locationManager.isProviderEnabled("gps") || this.locationManager.isProviderEnabled("network");
            }
            else
            {
                this.agreedToTrackLocation = false;
            }

            this.prefs.edit().putBoolean("prefAgreedToTrackLocation", this.agreedToTrackLocation).commit();
            this.openLocationMap(this.agreedToTrackLocation);
            break;
        }
        // Both the follow-up form and the draft menu end this screen, passing back the tracking
        // flags and followup.done so the caller can tell the flow was completed.
        case 105:
        case 106:
        {
            Intent result = new Intent();
            result.putExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", this.askedForLocationTracking);
            result.putExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", this.agreedToTrackLocation);
            result.putExtra("gov.hk.ogcio.tellme1823.extra.followup.done", true);
            this.setResult(RESULT_OK, result);
            this.finish();
            break;
        }
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Builds the attachment menu entries first so the adapter can read them; the dismiss listener
     * handles the closing of dialog 101.
     */
    protected Dialog createAttachmentMenuDialog()
    {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        this.buildAttachmentMenu();
        this.attachmentMenuAdapter = new IconTextAdapter(this);
        builder.setTitle(R.string.dlg_attach_menu_title);
        builder.setAdapter(this.attachmentMenuAdapter, new AttachmentOptionListener(this));
        builder.setOnDismissListener(new DismissDialog101Listener(this));
        return builder.create();
    }

    @Override
    protected void buildAttachmentMenu()
    {
        AppUtils.loadLanguagePreference(this);
        // The menu is built only while empty, so repeated dialog creation does not duplicate
        // entries. The manage entry is added after the base entries and uses request code 5.
        if (this.menuIntents.size() <= 0)
        {
            super.buildAttachmentMenu();
            Resources resources = this.getResources();
            Intent intent = new Intent(this, ManageAttachmentsActivity.class);
            this.menuIntents.add(intent);
            this.menuRequestCodes.add(5);
            this.menuLabels.add(resources.getString(R.string.menu_manage));
            this.menuIcons.add(resources.getDrawable(R.drawable.ic_file_man));
        }

    }

    @Override
    protected int getMaxMenuItems()
    {
        return 5;
    }

    @Override
    public void onBackPressed()
    {
        AppUtils.loadLanguagePreference(this);

        // Read-only screens just stop any playback and close normally.
        if (this.readOnly)
        {
            this.stopVoiceRecording();
            super.onBackPressed();
        }
        else if (this.voiceMode == 1)
        {
            // Leaving during a recording is refused with a toast.
            Toast.makeText(this, this.getResources().getString(R.string.msg_voice_details_recording_in_progress), Toast.LENGTH_LONG).show();
        }
        else
        {
            // Otherwise any playback is stopped, the form is saved to "tempForm.bin" with the form
            // type in the defaultValue slot, and the screen closes with RESULT_CANCELED. onCreate
            // reloads that draft on the next fresh start.
            this.stopVoiceRecording();
            this.saveDraftForm(false, "tempForm.bin");
            this.finishWithResult(true);
        }

    }

    /**
     * Prepares the acknowledgement screen after a successful submit. When any contact value, or a
     * non-null contact time, differs from the stored prefill, dialog 114 asks whether to keep the
     * new values before the acknowledgement opens. Otherwise it opens at once.
     */
    public void openAckPage(String ackHtml)
    {
        AppUtils.loadLanguagePreference(this);
        this.dismissProgress();
        Intent intent = new Intent(this, ShowAckActivity.class);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.ack_html", ackHtml);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.voice_details", this.voiceFilePath);
        this.ackIntent = intent;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.contactInfoShown)
        {
            Resources resources = this.getResources();
            String name = this.nameEdit.getText().toString().trim();
            String email = this.emailEdit.getText().toString().trim();
            String phone = this.phoneEdit.getText().toString().trim();
            String savedName = prefs.getString("namePrefillPref", resources.getString(R.string.name_prefill_default));
            String savedEmail = prefs.getString("emailPrefillPref", resources.getString(R.string.email_prefill_default));
            String savedPhone = prefs.getString("phonePrefillPref", resources.getString(R.string.phone_prefill_default));
            String savedTime = prefs.getString("cantactTimePrefillPref", resources.getString(R.string.contact_time_prefill_default));
            if (name.compareTo(savedName) != 0 || email.compareTo(savedEmail) != 0 || phone.compareTo(savedPhone) != 0 || (this.contactTime != null && this.contactTime.compareTo(savedTime) != 0))
            {
                this.showDialog(114);
                return;
            }
        }

        this.openAckIfReady();
    }

    void handleMaintCheckResponse(String response)
    {
        Log.i("MainFormActivity", "s: handleMaintCheckResponse : " + response);
        // The task is finished once a response arrives, so it is no longer kept for recreation.
        this.maintCheckTask = null;
        // The preference chooses which static domain the maintenance notice URL uses.
        boolean isIpv6ServiceCheckConnection = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isIpv6ServiceCheckConnection", false);
        if (!TextUtils.isEmpty(response))
        {
            String languageCode = this.localeCode(this.getResources().getConfiguration().locale);
            try
            {
                JSONTokener tokener = new JSONTokener(response);
                JSONObject json;
                // use the first JSON object found in the response
                while (true)
                {
                    // Values before the first JSON object are skipped; reaching the end without
                    // one is treated as a server error.
                    if (!tokener.more())
                    {
                        json = null;
                        break;
                    }

                    Object value = tokener.nextValue();
                    if (value instanceof JSONObject)
                    {
                        json = (JSONObject) value;
                        break;
                    }
                }

                if (json == null)
                {
                    this.systemErrorMsg = this.messages.getProperty("err_msg_server_error");
                    this.showDialog(1);
                    Log.i("MainFormActivity", "error: Null json object");
                    return;
                }

                // getString throws JSONException when the key is missing, which lands in the error
                // path below.
                String maintenance = json.getString("maintenance");
                if (TextUtils.isEmpty(maintenance))
                {
                    this.systemErrorMsg = this.messages.getProperty("err_msg_server_error");
                    this.showDialog(1);
                    Log.i("MainFormActivity", "error: Null maintainence flag");
                    return;
                }

                // "Y" in any letter case means maintenance: the notice page for the current
                // language opens and the submission stops. Any other non-empty value continues to
                // the confirmation dialog 108.
                if ("Y".compareToIgnoreCase(maintenance) == 0)
                {
                    String noticePath = json.getJSONObject("maintnotice").getString(languageCode);
                    String noticeUrl;
                    if (isIpv6ServiceCheckConnection)
                    {
                        noticeUrl = "http://" + this.getResources().getString(R.string.param_static_url_domain) + noticePath;
                    }
                    else
                    {
                        noticeUrl = "http://" + this.getResources().getString(R.string.param_static_url_domain_ipv4) + noticePath;
                    }
                    this.openWebUrl(noticeUrl);
                }
                else
                {
                    this.showDialog(108);
                }
            }
            catch (JSONException e)
            {
                // Bad JSON or a missing notice entry shows the generic server error in dialog 1
                // instead of continuing.
                this.systemErrorMsg = this.messages.getProperty("err_msg_server_error");
                this.showDialog(1);
                Log.i("MainFormActivity", e.getMessage());
                return;
            }
            catch (NullPointerException e)
            {
                this.systemErrorMsg = this.messages.getProperty("err_msg_server_error");
                this.showDialog(1);
                Log.i("MainFormActivity", e.getMessage());
                return;
            }

            Log.i("MainFormActivity", "e: handleMaintCheckResponse");
        }
        else
        {
            this.systemErrorMsg = this.messages.getProperty("err_msg_server_error");
            this.showDialog(1);
            Log.i("MainFormActivity", "e: handleMaintCheckResponse");
        }
    }

    /**
     * Cleans up after a recorder failure. A non-null message is shown in dialog 1; null means
     * silent cleanup. The wake lock and call listener are released, and the recorder is reset and
     * dropped.
     */
    void onRecordingError(String error)
    {
        if (error != null)
        {
            this.systemErrorMsg = error;
            this.showDialog(1);
        }

        this.releaseWakeLock();
        this.stopPhoneStateListening();
        this.voiceRecorder.reset();
        this.voiceRecorder = null;
    }

    /**
     * The same cleanup for the player.
     */
    void onVoicePlaybackError(String error)
    {
        if (error != null)
        {
            this.systemErrorMsg = error;
            this.showDialog(1);
        }

        this.releaseWakeLock();
        this.stopPhoneStateListening();
        this.voicePlayer.resetAndRelease();
        this.voicePlayer = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Missing permissions are requested before any location tracking is started below.
        this.requestMissingPermissions();

        Intent intent = this.getIntent();
        this.txnId = intent.getLongExtra("gov.hk.ogcio.tellme1823.extra.txn_id", -1L);
        this.prevTxnId = intent.getLongExtra("gov.hk.ogcio.tellme1823.extra.prevtxn_id", -1L);
        this.nextTxnId = intent.getLongExtra("gov.hk.ogcio.tellme1823.extra.nexttxn_id", -1L);

        // A fresh start sets defaults. A recreated activity takes each field from the Bundle keys
        // written by onSaveInstanceState, and each key name must match between the two methods.
        if (savedInstanceState == null)
        {
            // activity is started fresh
            this.askedForLocationTracking = this.prefs.getBoolean("prefAskedForLocationTracking", false);
            this.validationErrors = new ArrayList<>();
            this.submitErrors = new ArrayList<>();
            this.voiceDetailsShown = false;
            this.voiceMode = 0;
            this.contactInfoShown = false;
            this.dataPrivacy = true;
            this.oriTxnId = "";
            this.maintUrl = this.getResources().getString(R.string.param_maint_url);
        }
        else
        {
            // restoring saved state
            Log.d("TEST", "3");
            this.photoRotation = savedInstanceState.getInt("SHARE_ROTATE_VALUE");
            Log.d("MainFormActivity ---- onCreate", "m_Rotate value from oncreate:------->  " + this.photoRotation);
            Log.i("MainFormActivity", "m_rotate ----->  " + this.photoRotation);
            this.askedForLocationTracking = savedInstanceState.getBoolean("ASKED_FOR_LOCATION_TRACKING");
            this.validationErrors = savedInstanceState.getStringArrayList("VALIDATION_ERROR_LIST");
            this.submitErrors = savedInstanceState.getStringArrayList("SUBMIT_ERROR_LIST");
            // Coordinates are saved only when both are non-zero, so their absence leaves both at
            // 0.0, meaning no location.
            if (savedInstanceState.containsKey("LAST_SELECTED_LATITUDE") && savedInstanceState.containsKey("LAST_SELECTED_LONGITUDE"))
            {
                this.latitude = savedInstanceState.getDouble("LAST_SELECTED_LATITUDE");
                this.longitude = savedInstanceState.getDouble("LAST_SELECTED_LONGITUDE");
            }

            if (savedInstanceState.containsKey("LAST_SELECTED_LOC_ADDR"))
            {
                this.locationAddress = savedInstanceState.getString("LAST_SELECTED_LOC_ADDR");
            }

            if (savedInstanceState.containsKey("CAPTCHA_WAVE_CACHE_FILE_PATH"))
            {
                this.captchaAudioPath = savedInstanceState.getString("CAPTCHA_WAVE_CACHE_FILE_PATH");
            }

            if (savedInstanceState.containsKey("SHOW_ACK_INTENT"))
            {
                this.ackIntent = (Intent) savedInstanceState.getParcelable("SHOW_ACK_INTENT");
            }

            if (savedInstanceState.containsKey("VOICE_DETAILS"))
            {
                this.voiceFilePath = savedInstanceState.getString("VOICE_DETAILS");
            }

            if (savedInstanceState.containsKey("IS_VOICE_DETAILS_PANEL_DISPLAYED"))
            {
                this.voiceDetailsShown = savedInstanceState.getBoolean("IS_VOICE_DETAILS_PANEL_DISPLAYED");
            }

            if (savedInstanceState.containsKey("VOICE_DETAILS_PANEL_MODE"))
            {
                this.voiceMode = savedInstanceState.getInt("VOICE_DETAILS_PANEL_MODE");
            }

            if (savedInstanceState.containsKey("VOICE_DETAILS_DURATION_SECONDS"))
            {
                this.voiceDurationSeconds = savedInstanceState.getInt("VOICE_DETAILS_DURATION_SECONDS");
            }

            if (savedInstanceState.containsKey("VOICE_DETAILS_START_TIME"))
            {
                this.voiceStartTime = savedInstanceState.getLong("VOICE_DETAILS_START_TIME");
            }

            if (savedInstanceState.containsKey("IS_CONTACT_INFO_PANEL_DISPLAYED"))
            {
                this.contactInfoShown = savedInstanceState.getBoolean("IS_CONTACT_INFO_PANEL_DISPLAYED");
            }

            if (savedInstanceState.containsKey("DATA_PRIVACY"))
            {
                this.dataPrivacy = savedInstanceState.getBoolean("DATA_PRIVACY");
            }

            // follow-up state
            if (savedInstanceState.containsKey("IS_FOLLOWUP_KEY"))
            {
                this.isFollowup = savedInstanceState.getBoolean("IS_FOLLOWUP_KEY");
            }

            if (savedInstanceState.containsKey("ORITXNID_KEY"))
            {
                this.oriTxnId = savedInstanceState.getString("ORITXNID_KEY");
            }

            this.contactTime = savedInstanceState.getString("CONTACT_TIME_CODE_SELECTED");
            this.dataPrivacy = savedInstanceState.getBoolean("DATA_PRIVACY");
            if (savedInstanceState.containsKey("MAIN_SERVICE_CHECK_URL"))
            {
                this.maintUrl = savedInstanceState.getString("MAIN_SERVICE_CHECK_URL");
            }
        }

        // The retained objects are restored after the Bundle, because restoreRetainedState reads
        // voiceMode to decide whether recording or playback is still running.
        MainFormRetainedState retained = (MainFormRetainedState) this.getLastNonConfigurationInstance();
        if (retained != null)
        {
            this.restoreRetainedState(retained);
        }

        Resources resources = this.getResources();
        // The layout must be set before any findViewById call below.
        this.setContentView(R.layout.view_main_form);
        TextView followupText = (TextView) this.findViewById(R.id.followupDialog);
        followupText.setMovementMethod(LinkMovementMethod.getInstance());
        followupText.setTextColor(Color.rgb(255, 255, 255));
        followupText.setHighlightColor(0);
        // The follow-up text uses the same linkified submit message as the confirmation dialog, so
        // its links behave the same.
        followupText.setText(this.linkifyText(this.getResources().getString(R.string.dlg_submit_msg)), TextView.BufferType.SPANNABLE);
        followupText.setTextSize(14.0F);
        this.typeText = (TextView) this.findViewById(R.id.txt_type);
        this.detailsEdit = (EditText) this.findViewById(R.id.edt_details);
        this.detailsEdit.addTextChangedListener(new WidthLimitWatcher(this.detailsEdit, 1000, this));
        this.historyDetailsView = (TextView) this.findViewById(R.id.txt_history_details);
        this.voiceDetailsToggle = (ViewGroup) this.findViewById(R.id.voice_details_toggle_panel);
        this.voiceAttachedText = (TextView) this.findViewById(R.id.txt_voice_details_attached);
        this.voiceDetailsPanel = (ViewGroup) this.findViewById(R.id.voice_details_panel1);
        this.attachMorePanel = (ViewGroup) this.findViewById(R.id.view_grp_attach_more);
        this.attachCountPanel = (ViewGroup) this.findViewById(R.id.view_grp_attach_count);
        this.attachButton = (Button) this.findViewById(R.id.btn_attach);
        this.attachMoreButton = (ImageButton) this.findViewById(R.id.btn_attach_more);
        this.attachCountText = (TextView) this.findViewById(R.id.txt_attach_count);
        this.locationButton = (Button) this.findViewById(R.id.btn_location);
        this.contactTogglePanel = (ViewGroup) this.findViewById(R.id.contact_info_toggle_panel);
        this.contactPanel = (ViewGroup) this.findViewById(R.id.contact_info_panel);
        this.nameEdit = (EditText) this.findViewById(R.id.edt_name);
        this.historyNameView = (TextView) this.findViewById(R.id.txt_history_name);
        this.emailEdit = (EditText) this.findViewById(R.id.edt_email);
        this.historyEmailView = (TextView) this.findViewById(R.id.txt_history_email);
        this.phoneEdit = (EditText) this.findViewById(R.id.edt_phone);
        this.historyPhoneView = (TextView) this.findViewById(R.id.txt_history_phone);
        this.contactTimeButton = (Button) this.findViewById(R.id.btn_contact_time_selected);
        this.actionPanel = (ViewGroup) this.findViewById(R.id.action_panel);
        this.saveButton = (Button) this.findViewById(R.id.btn_save);
        this.sendButton = (Button) this.findViewById(R.id.btn_send);

        // follow-up controls
        this.followupPanel = (ViewGroup) this.findViewById(R.id.followup_panel);
        this.followupButton = (Button) this.findViewById(R.id.btn_followup);
        this.deleteButton = (Button) this.findViewById(R.id.btn_delete);
        this.prevButton = (ImageButton) this.findViewById(R.id.btn_prev);
        this.nextButton = (ImageButton) this.findViewById(R.id.btn_next);
        // Captured while the field still has its default colours; every validate method uses it to
        // undo the invalid colour.
        this.normalTextColors = this.detailsEdit.getTextColors();
        this.invalidTextColor = resources.getColor(R.color.text_color_invalid_input);
        this.typeCodes = resources.getStringArray(R.array.type_code_array);
        this.typeEntries = resources.getStringArray(R.array.type_entries);
        this.contactTimeCodes = resources.getStringArray(R.array.contact_time_code_array);
        this.contactTimeEntries = resources.getStringArray(R.array.contact_time_entries);
        this.detailsEdit.setOnFocusChangeListener(new ValidateOnFocusLostListener(this));
        this.attachButton.setOnClickListener(new ShowPrimaryDialogListener(this));
        this.attachMoreButton.setOnClickListener(new AttachmentsClickListener(this));
        this.locationButton.setOnClickListener(new LocationClickListener(this));
        PackageManager packageManager = this.getPackageManager();

        // From API 8 the microphone feature flag is checked directly. Older devices count a
        // microphone when a sound recorder can be launched, or failing that when the device has
        // telephony.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            this.hasMicrophone = packageManager.hasSystemFeature("android.hardware.microphone");
        }
        else
        {
            this.hasMicrophone = packageManager.queryIntentActivities(new Intent("android.provider.MediaStore.RECORD_SOUND"), 0).size() > 0;

            if (!this.hasMicrophone)
            {
                this.hasMicrophone = packageManager.hasSystemFeature("android.hardware.telephony");
            }
        }

        // Voice widgets are looked up and wired only with a microphone; without one the details
        // hint changes and the voice section is hidden.
        if (this.hasMicrophone)
        {
            this.maxVoiceMinutes = this.getResources().getInteger(R.integer.param_voice_details_max_duration_minute);
            this.recordingIndicator = (ImageView) this.findViewById(R.id.recording_indicator);
            this.voiceDurationText = (TextView) this.findViewById(R.id.txt_voice_details_duration);
            this.recordButton = (ImageButton) this.findViewById(R.id.btn_record_voice_details);
            this.playButton = (ImageButton) this.findViewById(R.id.btn_play_voice_details);
            this.removeVoiceButton = (ImageButton) this.findViewById(R.id.btn_remove_voice_details);
            this.voiceDetailsToggle.setOnClickListener(new ToggleFlagListener(this));
            this.recordButton.setOnClickListener(new RecordToggleListener(this));
            this.playButton.setOnClickListener(new PlaybackToggleListener(this));
            this.removeVoiceButton.setOnClickListener(new DiscardRecordingListener(this));
        }
        else
        {
            this.detailsEdit.setHint(R.string.edt_details_no_mic_hint);
            this.voiceDetailsToggle.setVisibility(View.GONE);
        }

        // The contact section starts shown. loadHistoryRecord can hide it again for a stored
        // record without contact data.
        this.contactInfoShown = true;
        this.updateContactInfoPanel();
        this.nameEdit.setOnFocusChangeListener(new NameFocusListener(this));
        this.emailEdit.setOnFocusChangeListener(new EmailFocusListener(this));
        this.phoneEdit.setOnFocusChangeListener(new PhoneFocusListener(this));
        this.contactTimeButton.setOnClickListener(new OpenContactTimeListener(this));
        this.saveButton.setOnClickListener(new SaveDraftListener(this));
        this.sendButton.setOnClickListener(new SendFormListener(this));
        this.followupButton.setOnClickListener(new NewFormListener(this));

        // Read-only mode swaps the edit fields for the history text views and loads the stored
        // record; the arrow buttons get listeners only when a neighbour id exists.
        if (this.readOnly)
        {
            this.setTitle(resources.getString(R.string.main_form_act_name_as_history));
            this.followupPanel.setVisibility(View.VISIBLE);
            this.detailsEdit.setVisibility(View.GONE);
            this.nameEdit.setVisibility(View.GONE);
            this.emailEdit.setVisibility(View.GONE);
            this.phoneEdit.setVisibility(View.GONE);
            this.loadHistoryRecord();
            this.deleteButton.setOnClickListener(new Dialog118Listener(this));
            if (this.prevTxnId != -1L)
            {
                this.prevButton.setOnClickListener(new ReturnTxnIdListener(this));
            }
            else
            {
                this.prevButton.setEnabled(false);
            }

            if (this.nextTxnId != -1L)
            {
                this.nextButton.setOnClickListener(new ReturnAltTxnIdListener(this));
            }
            else
            {
                this.nextButton.setEnabled(false);
            }
        }
        else
        {
            this.followupPanel.setVisibility(View.GONE);

            // a follow-up of an earlier submission
            if (intent.hasExtra("gov.hk.ogcio.tellme1823.extra.followup.refno"))
            {
                // A follow-up starts with a details header built from the original reference, time
                // and text. It also keeps the original privacy choice, defaulting to true, and
                // records the reference as oriTxnId.
                String refNo = intent.getStringExtra("gov.hk.ogcio.tellme1823.extra.followup.refno");
                String submitTime = intent.getStringExtra("gov.hk.ogcio.tellme1823.extra.followup.submittime");
                String details = intent.getStringExtra("gov.hk.ogcio.tellme1823.extra.followup.details");

                this.detailsEdit.setText(resources.getString(R.string.msg_followup_details_header_fmt, refNo, submitTime, details));
                this.isFollowup = true;
                this.dataPrivacy = intent.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.followup.dataprivacy", true);
                this.oriTxnId = refNo;
            }

            this.accessibilityManager = (AccessibilityManager) this.getSystemService("accessibility");
            this.setTitle(resources.getString(R.string.main_form_act_name));
            this.findViewById(R.id.history_header_panel).setVisibility(View.GONE);
            this.historyDetailsView.setVisibility(View.GONE);
            this.historyNameView.setVisibility(View.GONE);
            this.historyEmailView.setVisibility(View.GONE);
            this.historyPhoneView.setVisibility(View.GONE);
            // The form type label is looked up the same way as in loadHistoryRecord; an unknown
            // code leaves the label unchanged.
            if (intent.hasExtra("gov.hk.ogcio.tellme1823.extra.form_type_code"))
            {
                this.formTypeCode = intent.getStringExtra("gov.hk.ogcio.tellme1823.extra.form_type_code");
                int index;
                for (index = 0; index < this.typeCodes.length && this.typeCodes[index].compareTo(this.formTypeCode) != 0; index++)
                {
                }

                if (index < this.typeCodes.length)
                {
                    this.typeText.setText(this.typeEntries[index]);
                }
            }

            // The temporary draft is loaded only on a fresh start and deleted as it loads. Prefill
            // runs only when there is no draft, so it never overwrites restored text.
            if (savedInstanceState == null && !this.loadDraftForm("tempForm.bin", true))
            {
                this.applyContactPrefill();
            }

            boolean agreedBefore = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefAgreedToTrackLocation", false);

            // Tracking starts only when it was agreed earlier and GPS or network location is
            // enabled. Below API 23 the user is also asked once with dialog 102 when the
            // preference shows no earlier agreement.
            if (this.agreedToTrackLocation && this.locationManager != null && (
                    this.locationManager.isProviderEnabled("gps")
                    || this.locationManager.isProviderEnabled("network")))
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    if (!agreedBefore)
                    {
                        this.showDialog(102);
                    }
                    this.startLocationTracking();
                }
                else
                {
                    this.startLocationTracking();
                }
            }

            // New forms never show the privacy panel; privacy is asked for in the submit
            // confirmation instead.
            this.findViewById(R.id.privacy_panel).setVisibility(View.GONE);
        }

        // The widgets are refreshed after all state is restored, so they reflect the draft, the
        // Bundle or the stored record.
        this.updateRecordingControls();
        this.updateVoiceDetailsPanel();
        this.updateAttachmentPreview();
        this.updateLocationButton();
        this.updateContactInfoPanel();
        this.updateContactTimeLabel();
    }

    // Requests the location, storage, audio and camera permissions that are not yet granted
    @TargetApi(23)
    public void requestMissingPermissions()
    {
        boolean agreedBefore = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefAgreedToTrackLocation", false);
        // Runtime permission requests exist only from API 23. Every permission not yet granted is
        // collected and requested in one call with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int fineLocationCheck = this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
            List permissionsList = new ArrayList<>();
            permissionsList.add("kk");
            permissionsList.add("pp");

            // With fine location already granted and a provider enabled, tracking is switched on
            // and started right away.
            if (fineLocationCheck != 0)
            {
                permissionsList.add("android.permission.ACCESS_FINE_LOCATION");
                permissionsList.add("android.permission.ACCESS_COARSE_LOCATION");
            }
            else if (this.locationManager != null
                    && (this.locationManager.isProviderEnabled("gps") || this.locationManager.isProviderEnabled("network")))
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    if (!agreedBefore)
                    {
                        this.showDialog(102);
                    }
                    this.agreedToTrackLocation = true;
                    this.startLocationTracking();
                }
                else
                {
                    this.agreedToTrackLocation = true;
                    this.startLocationTracking();
                }
            }

            if (this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
            {
                permissionsList.add("android.permission.READ_EXTERNAL_STORAGE");
            }

            if (this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
            {
                permissionsList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }

            if (this.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED)
            {
                permissionsList.add("android.permission.RECORD_AUDIO");
            }

            if (this.checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED)
            {
                permissionsList.add("android.permission.CAMERA");
            }

            String[] permissions = new String[permissionsList.size()];
            permissionsList.toArray(permissions);
            this.requestPermissions(permissions, 0);
        }
    }

    /**
     * Returns the most accurate last known location of the enabled location providers.
     */
    public Location getBestLastLocation()
    {
        // Only enabled providers are asked. A smaller getAccuracy value means a tighter estimate,
        // so the most accurate fix wins. The result is null when no provider has a last known
        // location.
        this.appLocationManager = (LocationManager) this.getApplicationContext().getSystemService("location");
        Location bestLocation = null;
        for (String provider : this.appLocationManager.getProviders(true))
        {
            Location lastKnown = this.appLocationManager.getLastKnownLocation(provider);
            if (lastKnown != null && (bestLocation == null || lastKnown.getAccuracy() < bestLocation.getAccuracy()))
            {
                bestLocation = lastKnown;
            }
        }
        return bestLocation;
    }

    /**
     * Handles a finished captcha fetch. A null captcha clears the token and shows a failure toast
     * with a placeholder image. Voice mode writes the audio bytes to the captcha file and plays
     * them. Text mode keeps the bitmap, scaling it to 200 by 80 on screens whose density is not
     * 1.0.
     */
    public void onCaptchaGenerated(Object captcha, String token, int statusCode, Exception error)
    {
        AppUtils.loadLanguagePreference(this);
        Resources resources = this.getResources();

        try
        {
            Drawable captchaDrawable;
            if (captcha == null)
            {
                this.captchaToken = null;
                Toast.makeText(this, resources.getString(R.string.dlg_gen_captcha_fail_fmt,
                        statusCode, this.debugExceptions && error != null ? error.toString() : ""), Toast.LENGTH_LONG).show();
                captchaDrawable = resources.getDrawable(R.drawable.no_captcha);
            }
            else
            {
                this.captchaToken = token;
                if ("voice".compareTo(this.prefs.getString("prefCaptchaType", "text")) == 0)
                {
                    String audioPath = AppUtils.getCaptchaFilePath(this);
                    File audioFile = new File(audioPath);

                    try
                    {
                        // The stream is closed in finally, and the path is stored only after the
                        // bytes are written, so captchaAudioPath never points at a half-written
                        // file.
                        FileOutputStream out = new FileOutputStream(audioFile);
                        try
                        {
                            out.write(((ByteArrayOutputStream) captcha).toByteArray());
                        }
                        finally
                        {
                            out.close();
                        }
                        this.captchaAudioPath = audioPath;
                        this.playCaptchaAudio();
                        captchaDrawable = null;
                    }
                    catch (Exception e)
                    {
                        AppUtils.loadLanguagePreference(this);
                        Toast.makeText(this, R.string.msg_store_captcha_audio_fail, Toast.LENGTH_SHORT).show();
                        captchaDrawable = null;
                    }
                }
                else
                {
                    Bitmap bitmap = (Bitmap) captcha;
                    // At density 1.0 the original bitmap is kept; otherwise the scaled copy
                    // replaces it and the original is recycled, even if scaling throws.
                    if (this.getResources().getDisplayMetrics().density == 1.0F)
                    {
                        this.captchaBitmap = bitmap;
                        captchaDrawable = new BitmapDrawable(resources, bitmap);
                    }
                    else
                    {
                        Bitmap scaled;
                        try
                        {
                            scaled = AppUtils.scaleBitmap(this, bitmap, 200, 80);
                        }
                        finally
                        {
                            if (bitmap != null)
                            {
                                bitmap.recycle();
                            }
                        }

                        this.captchaBitmap = scaled;
                        captchaDrawable = new BitmapDrawable(resources, scaled);
                    }
                }
            }

            // Continue is enabled even after a failed fetch, and the answer then goes to
            // verification with a null token.
            this.captchaDialog.findViewById(R.id.btn_continue).setEnabled(true);
            this.captchaPending = false;
            this.captchaDialog.findViewById(R.id.prg_captcha).setVisibility(View.GONE);
            if ("voice".compareTo(this.prefs.getString("prefCaptchaType", "text")) == 0)
            {
                this.captchaDialog.findViewById(R.id.btn_audio_captcha).setVisibility(View.VISIBLE);
            }
            else
            {
                ImageView captchaImage = (ImageView) this.captchaDialog.findViewById(R.id.img_captcha);
                captchaImage.setImageDrawable(captchaDrawable);
                captchaImage.setVisibility(View.VISIBLE);
            }
        }
        catch (NullPointerException e)
        {
            // A NullPointerException, for example when the dialog is already gone, is handled like
            // a failed fetch.
            this.captchaToken = null;
            Toast.makeText(this, resources.getString(R.string.dlg_gen_captcha_fail_fmt,
                    statusCode, this.debugExceptions && error != null ? error.toString() : ""), Toast.LENGTH_LONG).show();
            resources.getDrawable(R.drawable.no_captcha);
        }

        this.captchaTask = null;
    }

    /**
     * Handles the captcha answer check. A correct answer removes the captcha dialog, shows the
     * progress dialog and starts SubmitTask with the shared client, the token and the current
     * language code. Any other result toasts a reason and refreshes the captcha dialog.
     */
    public void onCaptchaVerifyResult(Integer result, int statusCode, Exception error)
    {
        AppUtils.loadLanguagePreference(this);
        if (result.compareTo(CaptchaVerifyTask.RESULT_OK) == 0)
        {
            this.captchaDialog = null;
            this.removeDialog(109);
            this.showDialog(110);
            this.formSubmitTask = new SubmitTask(this, this.httpClient, this.captchaToken, AppUtils.getLanguageCode(this.getResources().getConfiguration().locale));
            this.formSubmitTask.execute(new Void[0]);
            // The client now belongs to the submit task; dropping it here makes the next captcha
            // round create a new one.
            this.httpClient = null;
        }
        else
        {
            if (result.compareTo(CaptchaVerifyTask.RESULT_ERROR) == 0)
            {
                Toast.makeText(this, this.getResources().getString(R.string.dlg_check_captcha_fail_fmt,
                        statusCode, this.debugExceptions && error != null ? error.toString() : ""), Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, this.messages.getProperty("err_msg_wrong_captcha"), Toast.LENGTH_LONG).show();
            }

            // refreshCaptchaDialog clears the typed answer and either reuses the cached captcha or
            // fetches a new one.
            this.refreshCaptchaDialog();
        }

        this.captchaVerifyTask = null;
    }

    /**
     * Cancels the running tasks that are tied only to this instance. The submit, delete and
     * maintenance tasks are not cancelled, because onRetainNonConfigurationInstance hands them to
     * the next instance. Timer ticks, the wake lock and the call listener are stopped as well.
     */
    @Override
    protected void onDestroy()
    {
        if (this.staticMapTask != null && this.staticMapTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            this.staticMapTask.cancel(true);
        }

        if (this.captchaTask != null && this.captchaTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            this.captchaTask.cancel(true);
        }

        if (this.captchaVerifyTask != null && this.captchaVerifyTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            this.captchaVerifyTask.cancel(true);
        }

        if (this.photoLocationTask != null && this.photoLocationTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            this.photoLocationTask.cancel(true);
        }

        this.timerHandler.removeMessages(4);
        this.releaseWakeLock();
        this.stopPhoneStateListening();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // While recording or playing continues in the background, an ongoing notification tells
        // the user; onResume cancels it.
        if (this.voiceMode == 1 || this.voiceMode == 3)
        {
            Resources resources = this.getResources();
            this.showVoiceNotification(this.voiceMode == 1
                    ? resources.getString(R.string.msg_voice_details_recording_in_progress)
                    : resources.getString(R.string.msg_voice_details_playback_in_progress));
        }

        // Editable forms that are not finishing are saved to "tempForm.bin" with the form type in
        // the savedValue slot, so a killed process can restore them.
        if (!this.isFinishing() && !this.readOnly)
        {
            this.saveDraftForm(true, "tempForm.bin");
        }

        this.isActive = false;
        super.onPause();
    }

    /**
     * Refreshes reused dialogs before each show: the error lists for 107 and 111, a captcha
     * refresh for 109, and the reference number as the message of 118.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
        case 107:
            if (this.validationErrors != null && this.validationErrors.size() > 0)
            {
                // The list view may wrap the ArrayAdapter, for example in a header adapter, so it
                // is unwrapped before clear and add.
                ListAdapter adapter = ((AlertDialog) dialog).getListView().getAdapter();
                ArrayAdapter errorAdapter;
                if (adapter instanceof WrapperListAdapter)
                {
                    errorAdapter = (ArrayAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter();
                }
                else
                {
                    errorAdapter = (ArrayAdapter) adapter;
                }

                errorAdapter.clear();
                for (CharSequence error : (ArrayList<CharSequence>) this.validationErrors)
                {
                    errorAdapter.add(error);
                }
            }
            break;
        case 109:
            this.refreshCaptchaDialog();
            break;
        case 111:
            if (this.submitErrors != null && this.submitErrors.size() > 0)
            {
                ListAdapter adapter = ((AlertDialog) dialog).getListView().getAdapter();
                ArrayAdapter errorAdapter;
                if (adapter instanceof WrapperListAdapter)
                {
                    errorAdapter = (ArrayAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter();
                }
                else
                {
                    errorAdapter = (ArrayAdapter) adapter;
                }

                errorAdapter.clear();
                for (CharSequence error : (ArrayList<CharSequence>) this.submitErrors)
                {
                    errorAdapter.add(error);
                }
            }
            break;
        case 118:
            ((AlertDialog) dialog).setMessage(((TextView) this.findViewById(R.id.txt_refno)).getText().toString());
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }

    }

    /**
     * Removes the background notification. When AppUtils reports a server check due on an editable
     * form, recording or playback is stopped and isActive stays false; otherwise the screen counts
     * as active.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("--------- onResume --------- ", "Rotate value:------->  " + this.photoRotation);
        this.cancelNotification();
        if (!this.readOnly && AppUtils.isServerCheckDue(this))
        {
            this.stopVoiceRecording();
        }
        else
        {
            this.isActive = true;
        }
    }

    /**
     * Packs tasks, clients, bitmaps and voice objects into the retained state so the recreated
     * activity can take them over in restoreRetainedState.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        MainFormRetainedState retained = new MainFormRetainedState(this);
        this.copyStateToRetained(retained);
        return retained;
    }

    /**
     * Writes the scalar form state under the keys onCreate reads back. Coordinates, address, audio
     * path, ack intent, voice path and maintenance URL are written only when set, matching the
     * containsKey checks there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ASKED_FOR_LOCATION_TRACKING", this.askedForLocationTracking);
        outState.putStringArrayList("VALIDATION_ERROR_LIST", this.validationErrors);
        outState.putStringArrayList("SUBMIT_ERROR_LIST", this.submitErrors);
        if (this.latitude != 0.0D && this.longitude != 0.0D)
        {
            outState.putDouble("LAST_SELECTED_LATITUDE", this.latitude);
            outState.putDouble("LAST_SELECTED_LONGITUDE", this.longitude);
        }

        if (this.locationAddress != null)
        {
            outState.putString("LAST_SELECTED_LOC_ADDR", this.locationAddress);
        }

        if (this.captchaAudioPath != null)
        {
            outState.putString("CAPTCHA_WAVE_CACHE_FILE_PATH", this.captchaAudioPath);
        }

        if (this.ackIntent != null)
        {
            outState.putParcelable("SHOW_ACK_INTENT", this.ackIntent);
        }

        if (this.voiceFilePath != null)
        {
            outState.putString("VOICE_DETAILS", this.voiceFilePath);
        }

        outState.putBoolean("IS_VOICE_DETAILS_PANEL_DISPLAYED", this.voiceDetailsShown);
        outState.putInt("VOICE_DETAILS_PANEL_MODE", this.voiceMode);
        outState.putInt("VOICE_DETAILS_DURATION_SECONDS", this.voiceDurationSeconds);
        outState.putLong("VOICE_DETAILS_START_TIME", this.voiceStartTime);
        outState.putBoolean("IS_CONTACT_INFO_PANEL_DISPLAYED", this.contactInfoShown);
        outState.putString("CONTACT_TIME_CODE_SELECTED", this.contactTime);
        outState.putBoolean("DATA_PRIVACY", this.dataPrivacy);
        // follow-up state
        outState.putBoolean("IS_FOLLOWUP_KEY", this.isFollowup);
        outState.putString("ORITXNID_KEY", this.oriTxnId);
        if (this.maintUrl != null)
        {
            outState.putString("MAIN_SERVICE_CHECK_URL", this.maintUrl);
        }

    }

    /**
     * Returns the tracking flags to the caller, with RESULT_CANCELED when cancelled is true and
     * RESULT_OK otherwise, then finishes.
     */
    private void finishWithResult(boolean cancelled)
    {
        Intent result = new Intent();
        result.putExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", this.askedForLocationTracking);
        result.putExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", this.agreedToTrackLocation);
        this.setResult(cancelled ? RESULT_CANCELED : RESULT_OK, result);
        this.finish();
    }

    /**
     * Closes and removes progress dialog 110 if present. It always drops the submit task
     * reference, so a finished upload is not retained across recreation.
     */
    private void dismissProgress()
    {
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
            this.removeDialog(110);
            this.progressDialog = null;
        }

        this.formSubmitTask = null;
    }

    /**
     * Runs the base class handling of a picked attachment first, then blocks the calling thread
     * for one second before reading the file's EXIF data.
     */
    @Override
    public void handleProcessAttachmentReturn(boolean isPicture, int requestCode, String mimeType, String key, long size, Uri selectedUri, String destPath)
    {
        super.handleProcessAttachmentReturn(isPicture, requestCode, mimeType, key, size, selectedUri, destPath);

        try
        {
            Thread.sleep(1000L);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }

        try
        {
            if (destPath == null)
            {
                destPath = selectedUri.toString().replace("file://", "");
            }

            Log.i("MainFormActivity", destPath);
            ExifInterface exif = new ExifInterface(destPath);
            int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only normal, 90, 180 and 270 degree orientations set photoRotation; any other value,
            // such as a mirrored one, leaves the previous value.
            switch (orient)
            {
                case ExifInterface.ORIENTATION_NORMAL:
                    this.photoRotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    this.photoRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    this.photoRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    this.photoRotation = 270;
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The preview is redrawn even when the EXIF read failed, since that failure is only
        // logged.
        this.updateAttachmentPreview();
    }
}
