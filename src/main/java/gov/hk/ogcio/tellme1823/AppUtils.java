package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import gov.hk.ogcio.tellme1823.providers.TxnAtthContract;

public class AppUtils {

    /**
     * Used to convert a dp value to pixel
     *
     * @param context
     *            Android context
     * @param dp
     *            DP value
     * @return Pixel value
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 20dp at density
        // 1.5 gives 30.5, which becomes 30, and at density 2.625 it gives 53.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * Get the required sample size
     *
     * @param imagePath
     *            The original image path
     * @return The suitable sample size
     */
    public static int getSampleSize(String imagePath) {
        // Decode image size
        BitmapFactory.Options o_bmsize = new BitmapFactory.Options();
        // Only the dimensions are read into o_bmsize and no pixel memory is allocated, so bm is
        // normally null. The recycle is a guard for the case where it is not.
        o_bmsize.inJustDecodeBounds = true;
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(imagePath, o_bmsize);
        } finally {
            if (bm != null) {
                bm.recycle();
            }
        }
        int sampleSize = 1;
        // Only images larger than 2048 on a side are subsampled. The exponent is
        // log(2048/max)/log(0.5), rounded to the nearest whole power of two. For example, a
        // 5000-pixel side gives log2(5000/2048) ≈ 1.29, which rounds to 1, so the sample size is
        // 2. If the bounds decode fails, outWidth and outHeight stay unset and the result is 1.
        if ((o_bmsize.outHeight > 2048) || (o_bmsize.outWidth > 2048)) {
            sampleSize = (int) Math.pow(2.0,
                    (int) Math.round(Math.log(2048 / (double) Math.max(
                            o_bmsize.outHeight, o_bmsize.outWidth)) / Math
                            .log(0.5)));
        }
        return sampleSize;
    }

    /**
     * Used to set the bitmap into round corners
     *
     * @param context
     *            Android context
     * @param bitmap
     *            The original bitmap
     * @param pixels
     *            DP value for pixels i.e. 20dp
     * @return The bitmap with round corner
     */
    public static Bitmap toRoundedCorners(Context context, Bitmap bitmap,
            int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // The radius is given in dp and converted, so corners look the same across screen
        // densities.
        final float roundPx = dpToPx(context, pixels);

        paint.setAntiAlias(true);
        // The canvas is cleared to transparent so that the area outside the rounded rectangle
        // stays transparent. SRC_IN then keeps source pixels only where the rounded shape was
        // drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Used to scale a bitmap
     *
     * @param context
     *            Android context
     * @param bitmap
     *            Original bitmap
     * @param widthDp
     *            The output width in dp
     * @param heightDp
     *            The output height in dp
     * @return The new scaled bitmap
     */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmap,
            int widthDp, int heightDp) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = dpToPx(context, widthDp);
        int newHeight = dpToPx(context, heightDp);
        // Width and height are scaled independently, so the aspect ratio is not preserved unless
        // the requested dp sizes match it.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, false);
    }

    /**
     * Used to get the address from the geo-location
     * 
     * @param context
     *            Android context
     * @param lat
     *            Latitude
     * @param lng
     *            Longitude
     * @return Address string
     */
    public static String getAddressFromLocation(Context context, double lat,
            double lng, boolean testing, boolean fullDesc) {
        // A latitude or longitude that is exactly 0 is treated as "no fix", so a point on the
        // equator or the prime meridian gives null.
        if (lat == 0 || lng == 0) {
            return null;
        }
        Log.i("Utils", "lat is --->" + lat);
        Log.i("Utils", "lng is --->" + lng);
        Address address = null;
        String addressLine = null;
        StringBuilder sb = null;
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = config.locale;
        String lgc = locale.getLanguage();
                // Chinese with no country, or with HK, is geocoded in Traditional Chinese. Other
                // zh regions keep the device locale.
                if ("zh".compareTo(locale.getLanguage()) == 0) {
                    String country = locale.getCountry();
                    if (country.compareTo("") == 0
                            || country.compareTo("HK") == 0) {
                        locale = Locale.TRADITIONAL_CHINESE;
                    }
                }
                Geocoder geocoder = new Geocoder(context, locale);
                List<Address> addresses = null;
                // An IOException, for example when the geocoder service is unavailable, leaves
                // addresses null, and the method returns null.
                try {
                    addresses = geocoder.getFromLocation(lat, lng, 1);
                } catch (IOException e) {
                }

        Log.i("Utils", "lng is --->" + addresses);
        if (addresses != null && addresses.size() > 0) {
            address = addresses.get(0);
            int linIdx = address.getMaxAddressLineIndex();
            if (fullDesc) {
                sb = new StringBuilder();
                // The index limit is inclusive because getMaxAddressLineIndex returns the last
                // valid index. The trailing space stays in the result.
                for (int i = 0; i <= linIdx; i++) {
                    Log.i("Utils", "add is --->" + address.getAddressLine(i));
                    sb.append(address.getAddressLine(i)).append(" ");
                }
                addressLine = sb.toString();
            } else {
                Log.i("Utils", "add is --->" + address.getAddressLine(0));
                Log.i("Utils", "add is --->" + address.getAddressLine(linIdx));
                // The short form uses the last address line for Chinese and the first line
                // otherwise. This choice follows the device language lgc, not the locale that was
                // replaced for geocoding.
                if ("zh".compareTo(lgc) == 0) {
                    addressLine = address.getAddressLine(linIdx);
                } else {
                    addressLine = address.getAddressLine(0);
                }
            }
        }
        return addressLine;
    }

    /**
     * Used to build the filename for original image
     *
     * @param context
     *            Android context
     * @param timestamp
     *            Timestamp for the image
     * @return The filename for original image
     */
    public static String buildImageFileName(Context context, long timestamp) {
        Date now = new Date(timestamp);
        String fileNameFormat = context.getResources().getString(
                R.string.param_image_file_name_format);
        // The pattern comes from resources and uses the default locale. The same timestamp
        // therefore always produces the same name on a given device.
        SimpleDateFormat dateFmt = new SimpleDateFormat(fileNameFormat);
        return dateFmt.format(now);
    }

    /**
     * Used to find the unsupported characters
     *
     * @param input
     *            The input string to be checked
     * @param countFlag
     *            countFlag
     * @return The detected unsupported characters or null
     */
    public static String findUnsupportedChars(String input, int countFlag) {
        if (input == null || input.length() == 0) {
            return null;
        }
        final int length = input.length();
        StringBuilder sb = new StringBuilder();
        char[] excludedChars = {'\u2018', '\u2019', '\u201C', '\u201D', '\uFE5D', '\uFE5E', '\u2027'};
        int j = 0;
        int count = 0;
        for (int i = 0; i < length;) {
            int cp = Character.codePointAt(input, i);
            int k = i + 1;
            char ch = input.charAt(i);
            // ASCII is always accepted, except for backspace (8), which falls through and is then
            // reported because its block is Basic Latin. The code point read two lines above is
            // discarded by the later reset of cp.
            if (ch < 128 && ch != 8) { //backspace special case
                i = k;
                continue;
            }

            // Curly quotes and the other listed punctuation are accepted explicitly. When the loop
            // breaks early, j stays below the array length.
            for (j = 0; j < excludedChars.length; j++) {
                if (ch == excludedChars[j]) {
                    break;
                }
            }
            if (j < excludedChars.length) {
                //excludedChars
                i = k;
                continue;
            }
            Character.UnicodeBlock block = null;
            cp = 0; // only set for a surrogate pair
            i = k;
            // A high surrogate is combined with the following low surrogate so that supplementary
            // characters, such as those in CJK Extension B, are classified by their full code
            // point. Only then is cp nonzero, and i then advances past both chars.
            if (Character.isHighSurrogate(ch)) { // check if codepoint needed
                if (k < length) {
                    char lowc = input.charAt(k);
                    if (Character.isSurrogatePair(ch, lowc)) {
                        cp = Character.toCodePoint(ch, lowc);
                        block = Character.UnicodeBlock.of(cp);
                        i = k + 1;
                    }
                }
            }
            // A lone or unpaired surrogate is classified by its own char value.
            if (block == null) {
                block = Character.UnicodeBlock.of(ch);
            }
            // characters outside the supported blocks are reported
            if (block != Character.UnicodeBlock.CJK_COMPATIBILITY
                    && block != Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                    && block != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    && block != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
                    && block != Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
                    && block != Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    && block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    && block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    && block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                    && block != Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    && block != Character.UnicodeBlock.PRIVATE_USE_AREA
                    && block != Character.UnicodeBlock.BOPOMOFO
                    && block != Character.UnicodeBlock.GENERAL_PUNCTUATION) {

                if (cp != 0) {
                    Log.i("checkUnsupportedChars",
                            "unsupported codepoint=0x"
                                    + Integer.toHexString(cp));
                    sb.append(Character.toChars(cp));
                    sb.append("(code:" + Integer.toHexString(cp) + ")");
                    // A separator is appended whenever input remains after this character. This
                    // means the list can end with ", " if the remaining characters are all
                    // supported.
                    if (i <= length - 1) {
                        sb.append(", "); //seperate char
                    }
                } else {
                    Log.i("checkUnsupportedChars",
                            "unsupported char=0x" + Integer.toHexString(ch));
                    sb.append(ch);
                    sb.append("(code:" + Integer.toHexString(ch) + ")");
                    if (i <= length - 1) {
                        sb.append(", "); //seperate char
                    }
                }
                // count is incremented but never read or returned. countFlag therefore has no
                // effect on the result.
                if (countFlag > 0)
                    count++; //count non supported char count
            }
        }
        // An empty result is returned as null, which callers treat as "no unsupported characters".
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Used to reformat a date time string
     *
     * @param dateString
     *            Date time string
     * @param locale
     *            Locale
     * @return Reformatted date time string
     */
    public static String formatDateTime(String dateString, Locale locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm");
        String newDate = dateString;
        try {
            // The input must match "dd/MM/yyyy HH:mm". If parsing or formatting fails, the
            // original string is returned unchanged.
            Date date = simpleDateFormat.parse(dateString);
            DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, locale);
            newDate = df.format(date);
            DateFormat dtf = DateFormat.getTimeInstance(DateFormat.SHORT,
                    locale);
            newDate += " " + dtf.format(date);
        } catch (Exception e) {
        }
        return newDate;
    }

    /**
     * Used to validate phone number is provided or not
     *
     * @param input
     *            Phone number
     * @param err_prop
     *            Error message properties
     * @return Error message
     */
    public static String validateRequired(String input, Properties err_prop) {
        if (input == null || input.length() == 0) {
            return err_prop.getProperty("err_msg_callyouat_missing");
        } else {
            return null;
        }
    }

    /**
     * Used to validate reported by
     * 
     * @param text
     *            Input string
     * @param err_prop
     *            Error message properties
     * @param maxLength
     *            Max length
     * @param countFlag
     *            countFlag
     * @return Error message
     */
    public static String validateText(String text, Properties err_prop,
            int maxLength, int countFlag) {
        String msg = null;
        // An empty text is never an error here, and a null text throws. Required-ness is checked
        // separately by validateRequired. The length check runs before the character check, so an
        // over-long text reports only the length error.
        if (text.length() > 0) {
            if (text.length() > maxLength) {
                msg = MessageFormat.format(
                        err_prop.getProperty("err_msg_data_name_exceed_maxlength"),
                        maxLength);
            } else {
                String unsupportedChars = findUnsupportedChars(text, countFlag);
                if (unsupportedChars != null) {
                    msg = MessageFormat
                            .format(err_prop
                                    .getProperty("err_msg_unsupport_characters"),
                                    unsupportedChars);
                }
            }
        }
        return msg;
    }

    /**
     * Used to validate phone number
     * 
     * @param phone
     *            Phone number
     * @param err_prop
     *            Error message properties
     * @param pattern
     *            Regex pattern
     * @return Error message
     */
    public static String validatePhone(String phone, Properties err_prop,
            Pattern pattern) {
        // An empty phone number passes, because only non-empty input is matched against the
        // pattern.
        if (phone.length() > 0) {
            Matcher matcher = pattern.matcher(phone);
            if (!matcher.matches()) {
                return err_prop.getProperty("err_msg_data_tel_invalid");
            }
        }
        return null;
    }

    /**
     * Used to validate email
     *
     * @param email
     *            Email address
     * @param err_prop
     *            Error message properties
     * @param p
     *            Regex pattern
     * @param p_zh
     *            Regex chinese pattern
     * @return Error message
     */
    public static String validateEmail(String email, Properties err_prop,
            Pattern p, Pattern p_zh) {
        String msg = null;
        if (email.length() > 0) {
            // The email must match both p and p_zh. Failing either one gives the same
            // invalid-email message.
            Matcher m = p.matcher(email);
            if (m.matches()) {
                m = p_zh.matcher(email);
                if (!m.matches()) {
                    msg = err_prop.getProperty("err_msg_data_email_invalid");
                }
            } else {
                msg = err_prop.getProperty("err_msg_data_email_invalid");
            }
        }
        return msg;
    }   

    /**
     * Used to get language code from the locale
     * 
     * @param locale
     *            Locale object
     * @retun language code with country code (for Chinese only): 'tc or 'sc' for Chinese, 'en' for others
     */
    public static String getLanguageCode(Locale locale){
        String lang = locale.getLanguage();
        String country = locale.getCountry(); 
        // Only the exact country CN maps to "sc". Any other zh locale, including one with no
        // country, maps to "tc", and every non-Chinese language maps to "en".
        if (("zh").compareTo(lang) == 0) {
            // Simplified Chinese
            if ("CN".compareTo(country) == 0) {
                lang = "sc";
            }
            else {
                lang = "tc"; 
            }
        }
        else {
            lang = "en";
        }       

        return lang;
    }   



    /**
     * Used to create http params
     * 
     * @param context
     *            Android context
     * @return HTTP params
     */
    public static HttpParams createHttpParams(Context context) {
        Resources resources = context.getResources();
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(httpParams,
                resources.getBoolean(R.bool.param_http_conn_slate_check));
        HttpConnectionParams.setConnectionTimeout(httpParams, resources
                .getInteger(R.integer.param_http_conn_timeout_msec));
        HttpConnectionParams.setSoTimeout(httpParams, resources.getInteger(R.integer.param_http_conn_socket_timeout_msec));
        return httpParams;
    }




    /**
     * Loads the current language selection to the session.
     * 
     * @param activity
     *            The current activity.
     */
    public static void loadLanguagePreference(Activity activity) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        String selected_lang = prefs.getString("langPref", "default");
        Log.d("test","????????"+selected_lang);
        setLanguage(activity, selected_lang);
    }

    /**
     * Sets the language in the session.
     * 
     * @param activity
     *            The current activity.
     * @param selected
     *            The language selection, a language code or "default".
     */
    public static void setLanguage(Activity activity, String selected) {
        String default_lang = "en";
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // A "zh_HK" or bare "zh" selection is stored back as "zh_TW", but the locale is still
        // built from the original selection value.
        if ( ("zh_HK").compareTo(selected) == 0 || ("zh").compareTo(selected) == 0) {
            default_lang = "zh_TW";
            prefs.edit().putString("langPref", default_lang).commit();
        }
        Locale locale = null;
        if (!"default".equals(selected)) {
            // A value such as "zh_TW" is split into language and country at the first underscore.
            int idx = selected.indexOf("_");
            if (idx != -1) {
                locale = new Locale(selected.substring(0, idx),
                        selected.substring(idx + 1));
            } else {
                locale = new Locale(selected);
            }
        } else {
            locale = Locale.getDefault();
            // For the "default" selection, the system locale is read from its toString. It is
            // saved as zh_CN if it ends in CN, as zh_TW for any other zh locale, and as en
            // otherwise. The preference is overwritten, so the next load no longer sees "default".
            // A locale string shorter than 2 chars would throw.
            default_lang = locale.toString().substring(0, 2)
                    .compareTo("zh") == 0 ? (locale
                            .toString()
                            .substring(
                                    locale.toString().length() - 2,
                                    locale.toString().length())
                                    .compareTo("CN") == 0 ? "zh_CN"
                                            : "zh_TW") : default_lang;

                            prefs.edit().putString("langPref", default_lang).commit();
        }
        // Both the JVM default and the base context configuration are updated, so resources
        // resolve in the chosen language from this point on.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getBaseContext()
        .getResources()
        .updateConfiguration(
                config,
                activity.getBaseContext().getResources()
                .getDisplayMetrics());
    }

    /**
     * Save the form in draft
     *
     * @param context
     *            Android context
     * @param savedForm
     *            Form data to be saved
     * @param file
     *            Target saved file name
     */
    public static void saveFormState(Context context, FormData savedForm,
            String file) {
        // The elapsed time is logged on both paths. After a failure, the time is logged twice.
        long start = System.currentTimeMillis(); // just for info purpose
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing draft with the same name.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(savedForm);
            oos.close();
        } catch (Exception e) {
            Log.e("Utils", "Failed when storing form as draft", e);
            // A partly written draft is closed and deleted so that a later load does not read a
            // corrupt object.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
            deleteStoredFile(context, file);
            long end = System.currentTimeMillis(); // just for info purpose
            Log.e("Utils",
                    "storeFormState ms:" + Long.toString(end - start));
        }

        long end = System.currentTimeMillis(); // just for info purpose
        Log.e("Utils", "storeFormState ms:" + Long.toString(end - start));
    }

    /**
     * Used to save the webview simulated html
     *
     * @param context
     *            Android context
     * @param html
     *            Html content
     */
    public static void saveHtml(Context context, String html) {
        SerializableString ss = new SerializableString();
        ss.value = html;
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput("scoswhtml.bin", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(ss);
            oos.close();
        } catch (FileNotFoundException e) {
            Log.e("Utils", "Failed when writing html file", e);
            context.deleteFile("scoswhtml.bin");
        } catch (IOException e) {
            Log.e("Utils", "Failed when writing html file", e);
            try {
                fos.close();
            } catch (IOException ignore) {
            }
            context.deleteFile("scoswhtml.bin");
        }
    }

    /**
     * Used to delete the media files
     * 
     * @param context
     *            Android context
     * @param whereClause
     *            Selection criteria
     * @param selectionArgs
     *            Selection arguments
     */
    public static void deleteMediaFiles(Context context, String whereClause,
            String[] selectionArgs) {
        String[] projection = { "_data",
                "mime_type" };
        String[] mediaWhereArgs = new String[1];
        String[] pathArgs = new String[1];
        String[] idProjection = { "_id" };
        ContentResolver cr = context.getContentResolver();
        String targetDir = getStoragePath(context);
        // Only attachment files under this app's storage directory are deleted. Files elsewhere
        // are left in place.
        Cursor c = cr.query(TxnAtthContract.txnAtthsUri, projection,
                whereClause, selectionArgs, null);
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                String type = c.getString(1);
                if (path != null && path.length() > 0
                        && path.startsWith(targetDir)) {
                    pathArgs[0] = path;
                    Cursor pathCursor = cr.query(TxnAtthContract.txnAtthsUri, idProjection, "_data=?", pathArgs, null);
                    if (pathCursor != null) {
                        // If more than one attachment row references the same path, the file is
                        // kept, because another record still uses it.
                        if (pathCursor.getCount() > 1) {
                            pathCursor.close();
                            continue;
                        } else {
                            pathCursor.close();
                        }
                    }
                    File file = new File(path);
                    file.delete();
                    Uri contentUri = null;
                    String mediaWhereClause = null;
                    mediaWhereArgs[0] = null;
                    // The matching MediaStore entry is removed so the gallery does not list a
                    // missing file. Types other than audio, image or video skip this step, and a
                    // null mime type throws.
                    if (type.startsWith("audio/")) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        mediaWhereClause = MediaStore.MediaColumns.DATA + "=?";
                    } else if (type.startsWith("image/")) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        mediaWhereClause = MediaStore.MediaColumns.DATA + "=?";
                    } else if (type.startsWith("video/")) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        mediaWhereClause = MediaStore.MediaColumns.DATA + "=?";
                    }
                    if (contentUri != null) {
                        mediaWhereArgs[0] = path;
                        cr.delete(contentUri, mediaWhereClause, mediaWhereArgs);
                    }
                }
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Used to save compressed image
     * 
     * @param orgPath
     *            Original image path
     * @param newPath
     *            New image path
     * @param sampleSize
     *            Sample size
     * @param rotate
     *            Rotation angle
     * @return True if the image is saved
     */
    public static boolean saveCompressedImage(String orgPath, String newPath,
            int sampleSize, int rotate) throws FileNotFoundException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A reusable 16 KB decode buffer is supplied.
        options.inTempStorage = new byte[16 * 1024];
        options.inSampleSize = sampleSize; // 1 in original steps,
        // 2 in quarter sizes.
        FileOutputStream fos = new FileOutputStream(newPath);

        Bitmap bm = null, rotatedBm = null;
        boolean bOk = true;

        try {
            bm = BitmapFactory.decodeFile(orgPath, options);
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                rotatedBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), matrix, true);
            } else {
                // With no rotation, rotatedBm is the same object as bm. The finally block then
                // recycles that one bitmap twice.
                rotatedBm = bm;
            }
            // The image is saved as JPEG at quality 85. A null decode result throws, which is
            // caught and reported as false.
            bOk = rotatedBm.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        } catch (Exception e) {
            Log.e("Utils", e.toString());
            bOk = false;
        } finally {
            if (bm != null) {
                bm.recycle();
            }
            if (rotatedBm != null) {
                rotatedBm.recycle();
            }
            try {
                fos.close();
            } catch (IOException ignore) {
            }
            Log.e("Utils", "END2");
        }
        return bOk;
    }

    /**
     * Used to get user agent string
     *
     * @param context
     *            Android context
     * @return User agent helper
     */
    public static String getUserAgent(Context context) {
        // The format is "name/version (model[maker]; Android; release[display]; NETWORK[SUBTYPE];
        // extra)". If parts are missing, the separators are still kept.
        StringBuilder ua = new StringBuilder();

        // Application name
        ua.append(context.getString(R.string.app_name)).append("/");

        // App version
        try {
            int format = PackageManager.GET_META_DATA;
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), format);
            ua.append(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        ua.append(" (");

        // Device model and manufacturer
        ua.append(Build.MODEL).append("[").append(Build.MANUFACTURER)
        .append("]");

        // Android and Android OS version
        ua.append("; ").append("Android").append("; ")
        .append(android.os.Build.VERSION.RELEASE);

        String device = Build.DISPLAY;
        if (device != null && device.length() > 0) {
            ua.append("[").append(device).append("]");
        }
        ua.append("; ");

        // Active network type
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                // The network type and subtype are uppercased. The extra info, for example an
                // access point name, is appended as returned.
                ua.append(networkInfo.getTypeName().toUpperCase());
                String sub = networkInfo.getSubtypeName();
                if (sub != null && sub.length() > 0) {
                    ua.append("[").append(
                            networkInfo.getSubtypeName().toUpperCase())
                            .append("]");
                }
                ua.append("; ");
                if (networkInfo.getExtraInfo() != null) {
                    ua.append(networkInfo.getExtraInfo());
                    Log.d("tag",
                            "??????" + networkInfo.getExtraInfo());
                }
            } else {
                ua.append("; ");
            }
        } else {
            ua.append("; ");
        }
        ua.append(")");
        return ua.toString();
    }

    /**
     * Used to build the filename for original video
     *
     * @param timestamp
     *            Timestamp
     * @return Original video filename
     */
    public static String buildVideoFileName(Context context, long timestamp) {
        Date now = new Date(timestamp);
        String fileNameFormat = context.getResources().getString(
                R.string.param_video_file_name_format);
        SimpleDateFormat dateFmt = new SimpleDateFormat(fileNameFormat);
        return dateFmt.format(now);
    }

    /**
     * Used to build the filename for original audio
     *
     * @param context
     *            Android context
     * @param timestamp
     *            Timestamp for the audio
     * @return The filename for original audio
     */
    public static String buildAudioFileName(Context context, long timestamp) {
        Date now = new Date(timestamp);
        String fileNameFormat = context.getResources().getString(
                R.string.param_audio_file_name_format);
        SimpleDateFormat dateFmt = new SimpleDateFormat(fileNameFormat);
        return dateFmt.format(now);
    }

    /**
     * Used to load the webview html
     *
     * @param context
     *            Android context
     * @return Html content
     */
    public static String loadHtml(Context context) {
        String html = null;
        FileInputStream fis = null;

        try {
            fis = context.openFileInput("scoswhtml.bin");
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Any read or deserialisation failure is logged and yields null. The file itself is
            // kept.
            SerializableString ss = (SerializableString) ois.readObject();
            if (ss != null) {
                html = ss.value;
            }
        } catch (FileNotFoundException e) {
            Log.e("Utils", "Failed when reading html file", e);
        } catch (StreamCorruptedException e) {
            Log.e("Utils", "Failed when reading html file", e);
        } catch (IOException e) {
            Log.e("Utils", "Failed when reading html file", e);
        } catch (ClassNotFoundException e) {
            Log.e("Utils", "Failed when reading html file", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        }
        return html;
    }

    /**
     * Used to save json
     *
     * @param context
     *            Android context
     * @param json
     *            Json string
     */
    public static void saveJson(Context context, String json) {
        SerializableString ss = new SerializableString();
        ss.value = json;
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput("scjson.bin",
                            Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(ss);
            oos.close();
        } catch (FileNotFoundException e) {
            Log.e("Utils", "Failed when writing json file", e);
            context.deleteFile("scjson.bin");
        } catch (IOException e) {
            Log.e("Utils", "Failed when writing json file", e);
            try {
                fos.close();
            } catch (IOException ignore) {
            }
            context.deleteFile("scjson.bin");
        }
    }

    /**
     * Load the form from saved file
     *
     * @param context
     *            Android context
     * @param file
     *            The saved file name
     * @return Saved form object
     */
    public static FormData loadFormState(Context context, String file) {
        long start = System.currentTimeMillis(); // just for info purpose
        FormData savedForm = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            // A missing draft file is a normal case and gives null without deleting anything.
            fis = context.openFileInput(file);
        } catch (FileNotFoundException ignore) {
            long end = System.currentTimeMillis(); // just for info purpose
            Log.e("Utils",
                    "loadFormState ms:" + Long.toString(end - start));
            return null;
        }
        try {
            ois = new ObjectInputStream(fis);
            savedForm = (FormData) ois.readObject();
        } catch (Exception e) {
            Log.e("Utils", "Failed when loading form state from draft", e);
            // An unreadable or incompatible draft is deleted so the next load starts clean.
            deleteStoredFile(context, file);
            long end = System.currentTimeMillis(); // just for info purpose
            Log.e("Utils",
                    "loadFormState ms:" + Long.toString(end - start));
            return null;
        } finally {
            try {
                fis.close();
            } catch (IOException ignore) {
            }
        }

        long end = System.currentTimeMillis(); // just for info purpose
        Log.e("Utils", "loadFormState ms:" + Long.toString(end - start));

        return savedForm;
    }

    /**
     * Used to load the saved json
     *
     * @param context
     *            Android context
     * @return Json content
     */
    public static String loadJson(Context context) {
        String json = null;
        FileInputStream fis = null;

        try {
            fis = context.openFileInput("scjson.bin");
            ObjectInputStream ois = new ObjectInputStream(fis);
            SerializableString ss = (SerializableString) ois.readObject();
            if (ss != null) {
                json = ss.value;
            }
        } catch (FileNotFoundException e) {
            Log.e("Utils", "Failed when reading json file", e);
        } catch (StreamCorruptedException e) {
            Log.e("Utils", "Failed when reading html file", e);
        } catch (IOException e) {
            Log.e("Utils", "Failed when reading html file", e);
        } catch (ClassNotFoundException e) {
            Log.e("Utils", "Failed when reading html file", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        }
        return json;
    }

    /**
     * Used to save last server check time
     * 
     * @param context
     *            Android context
     * @param lastCheck
     *            Last server check time
     */
    public static void saveLastServerCheck(Context context, long lastCheck) {
        // Non-positive times are ignored, so the stored value keeps its previous content.
        if (lastCheck > 0) {
            FileOutputStream fos = null;
            try {
                fos = context.openFileOutput("lastServerCheck.bin",
                                Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeLong(lastCheck);
                oos.close();
            } catch (Exception e) {
                Log.e("Utils",
                        "Failed when storing last service check time", e);
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignore) {
                    }
                }
                context.deleteFile("lastServerCheck.bin");
            }
        }
    }

    /**
     * Delete the stored file
     * 
     * @param context
     *            Android context
     * @param file
     *            Target file name
     */
    public static void deleteStoredFile(Context context, String file) {
        context.deleteFile(file);
    }

    /**
     * Used to get the external storage path
     * 
     * @param context
     *            Android context
     * @return External storage path
     */
    public static String getStoragePath(Context context) {
        // The path always ends with a slash, so it can be used as a prefix in startsWith checks.
        return Environment.getExternalStorageDirectory().toString() + "/"
                + context.getString(R.string.app_name) + "/";
    }

    /**
     * Used to get the path of captcha audio
     * 
     * @param context
     *            Android context
     * @return Path for captcha audio
     */
    public static String getCaptchaFilePath(Context context) {
        File cacheDir = context.getCacheDir();
        return new StringBuilder(cacheDir.getAbsolutePath()).append("/")
                .append("captcha.wav").toString();
    }

    /**
     * Used to check if server check due now
     * 
     * @param context
     *            Android context
     * @return True if server check due now
     */
    public static boolean isServerCheckDue(Context context) {
        // The resource value is counted in hours. For example, a value of 24 gives an interval of
        // 86,400,000 ms.
        long interval = context.getResources().getInteger(
                R.integer.param_service_check_expiration_hour)
                * DateUtils.HOUR_IN_MILLIS;
        long lastCheck = 0;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            // A missing timestamp file means a check is due.
            fis = context.openFileInput("lastServerCheck.bin");
        } catch (FileNotFoundException ignore) {
            return true;
        }
        try {
            ois = new ObjectInputStream(fis);
            lastCheck = ois.readLong();
        } catch (Exception e) {
            Log.e("Utils", "Failed when reading last service check time", e);
            // A corrupt timestamp is deleted and treated as due, so the next successful save
            // rewrites it.
            context.deleteFile("lastServerCheck.bin");
            return true;
        } finally {
            try {
                fis.close();
            } catch (IOException ignore) {
            }
        }
        // The check is due once the interval has fully elapsed. A lastCheck in the future makes
        // the difference negative, so the check is not due.
        return (System.currentTimeMillis() - lastCheck) < interval ? false
                : true;
    }

}
