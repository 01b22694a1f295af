/*
 * Submits a report in three stages off the UI thread. First it asks the form activity to fill a
 * JSON submission plus parallel lists of attachment descriptors and input streams. Next it fetches
 * an acknowledgement template by GET. Last it POSTs a multipart body with the form data and files
 * while reporting upload progress. On an "ok" reply it writes the transaction, its data row and
 * one row per attachment to the history provider in one batch, trims the history to 100
 * transactions and builds the acknowledgement text. Failures land in errorCode, exception or
 * errorArray, from which onSubmitResult picks the activity callback on the UI thread.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import gov.hk.ogcio.tellme1823.AesCipher;
import gov.hk.ogcio.tellme1823.AppUtils;
import gov.hk.ogcio.tellme1823.MainFormActivity;
import gov.hk.ogcio.tellme1823.R;
import gov.hk.ogcio.tellme1823.progress.ProgressListener;
import gov.hk.ogcio.tellme1823.progress.ProgressMultipartEntity;
import gov.hk.ogcio.tellme1823.providers.TxnAtthContract;
import gov.hk.ogcio.tellme1823.providers.TxnDataContract;
import gov.hk.ogcio.tellme1823.providers.TxnsContract;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the entity's ProgressListener, so bytes written during upload reach onProgress on
 * the worker thread and are forwarded through publishProgress.
 */
public class SubmitTask extends AsyncTask<Void, Integer, Void> implements ProgressListener {
	private MainFormActivity activity;
    private DefaultHttpClient httpClient;
    private String language;
    private JSONObject submission;
    /**
     * attachments and attachmentStreams are index-aligned: element i of each describes and
     * supplies the same file, uploaded as parts "fileprop(i+1)" and "file(i+1)".
     */
    private ArrayList attachments;
    private ArrayList attachmentStreams;
    private String serverUrl;
    /**
     * Non-null only when the server answered "fail"; onSubmitResult checks it before errorCode.
     */
    private JSONArray errorArray;
    private Exception exception;
    /**
     * 0 means success; any other value sends the result to onSubmitFailed.
     */
    private int errorCode;
    /**
     * Acknowledgement text built from the server template; passed to openAckPage on success.
     */
    private String surveyMessage;
    /**
     * Payload size reported by buildSubmissionPayload, used as the divisor for upload percentages.
     */
    private long totalBytes;
    
    public SubmitTask(MainFormActivity a, DefaultHttpClient hc, String url, String lang) {
    	errorArray = null;
    	exception = null;
    	errorCode = 0;
    	surveyMessage = null;
    	submission = null;
    	attachments = null;
    	attachmentStreams = null; 
    	
    	activity = a;
    	httpClient = hc;
    	serverUrl = url;
    	language = lang;
	}
    
    /**
     * Each stage that fails sets errorCode and returns null, so later stages run only after
     * earlier ones succeed. A failed POST instead leaves response null, which skips reply
     * handling.
     */
    protected Void submitInBackground(Void... args) {
        String response = null;
        String ackTemplate = null;
        
            // These locals shadow the fields of the same name and are declared before the try so
            // the finally block can close the streams. The fields are assigned only once the
            // payload has been built.
            JSONObject submission = new JSONObject();
            ArrayList attachments = new ArrayList();
            ArrayList attachmentStreams = new ArrayList();
        try {
            long totalBytes = -1;
            boolean voiceAttached = false;
            try {
                // Fills the three containers and returns a total byte count; a negative count
                // means the payload could not be built and gives code 2001.
                totalBytes = activity.buildSubmissionPayload(submission, attachments, attachmentStreams);
            	
                if (totalBytes < 0) {
                	errorCode = 2001;
                	return null;
                }
                
                this.totalBytes = totalBytes;
                this.submission = submission;
                this.attachments = attachments;
                this.attachmentStreams = attachmentStreams;
                
            } catch (JSONException e) {
            	errorCode = 2003;
            	exception = e;
            	return null;
            } catch (FileNotFoundException e) {
            	errorCode = 2002;
            	exception = e;
            	return null;
            }
            
            // Ack template request
            String ackUrl = serverUrl + 
            				activity.getResources().getString(R.string.param_ack_tmpl_url_suffix_fmt, 
            						submission.has("email") ? "e" : "",
            						language);
            // The template URL suffix is formatted with "e" when the submission has an email
            // address, and with the language, so the template varies with both. A read failure
            // gives code 2004.
            HttpGet request = new HttpGet(ackUrl);
            
            try {
                // With no charset argument, decoding follows the charset the response declares, or
                // the library default when it declares none.
                HttpResponse httpResponse = httpClient.execute(request);
                HttpEntity resEntity = httpResponse.getEntity();
                ackTemplate = EntityUtils.toString(resEntity);
            } catch (IOException e) {
            	errorCode = 2004;
            	exception = e;
            	return null;
            }
            
            try {
            	HttpPost httppost = new HttpPost(serverUrl + 
            			activity.getResources().getString(R.string.param_submit_url_suffix));
            	            	
            	// The timestamped boundary must match both the one given to the entity and the
            	// Content-Type header set below.
            	String boundary = "-------------" + System.currentTimeMillis();
            	Charset charset;
            	
            	try {
            		// If the lookup fails, charset stays null and the StringBody parts fall back
            		// to the library's default encoding.
            		charset = Charset.forName("UTF-8");
            	} catch (IllegalCharsetNameException e) {
            		charset = null;
            	} catch (UnsupportedCharsetException e) {
            		charset = null;
            	}
            	
            	// Passing this as the listener makes the entity report written bytes to
            	// onProgress.
            	ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, charset, this);

                mpEntity.addPart("channel", new StringBody("android", charset));
                mpEntity.addPart("lang", new StringBody(language, charset));
                
                int total = attachments.size();
                // The first pass adds one metadata part per attachment: its name, plus latitude
                // and longitude only when both exist. For example, index 2 becomes part
                // "fileprop3". The pass also notes whether any attachment has an audio mime type.
                for (int i = 0; i < total; i++) {
                    JSONObject fileProp = new JSONObject();
                    JSONObject attachment = (JSONObject) attachments.get(i);
                    fileProp.put("name", attachment.get("name"));
                    if (attachment.has("latitude") && attachment.has("longitude")) {
                        fileProp.put("latitude", attachment.get("latitude"));
                        fileProp.put("longitude", attachment.get("longitude"));
                    }
                    
                    mpEntity.addPart("fileprop" + (i + 1), new StringBody(fileProp.toString(), charset));
                    
                    // Check if the attached file is a voice file.
                    if (attachment.getString("mime_type").startsWith("audio/")) {
                    	voiceAttached = true;
                    }
                }

                // Copies the submission by serialising and reparsing it, so the edits below change
                // only the sent data. The unedited submission is what gets stored locally after
                // success; for example, a time "a,b" is sent as "a+b" but stored as "a,b".
                JSONObject submitSubmission = new JSONObject(submission.toString());
                submitSubmission.put("time", submission.getString("time").replace(",", "+"));

                // If a voice file is attached, append the voice label to the details.
                if (voiceAttached) {
                	// The voice label is appended to the sent details only, never to the stored
                	// copy.
                	submitSubmission.put("details", submission.get("details") + 
                			activity.getResources().getString(R.string.voice_details_label_for_submission));
                }
                
                mpEntity.addPart("data", new StringBody(submitSubmission.toString(), charset));
                Log.i("Submission: ", String.valueOf(submitSubmission.names()));

                // File parts follow the "data" part, with the same order and numbering as the
                // fileprop parts. Each is streamed from the matching input stream, with its mime
                // type, and its name as the filename.
                for (int i = 0; i < total; i++) {
                	String attachName = ((JSONObject) attachments.get(i)).getString("name");
                	
                	mpEntity.addPart("file" + (i+1), new InputStreamBody((InputStream) attachmentStreams.get(i), 
                			((JSONObject) attachments.get(i)).getString("mime_type"), attachName));
                	
                    Log.d("TEST2 ", attachName + ":" + ((JSONObject) attachments.get(i)).getString("size"));
                }
                
                httppost.setHeader("Accept", "application/json");
                // Set explicitly so the header carries the same boundary the entity was built
                // with.
                httppost.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
                httppost.setEntity(mpEntity);
                
                HttpResponse httpResponse = httpClient.execute(httppost);
                HttpEntity resEntity = httpResponse.getEntity();
                // A reply without an entity sets code 102 and leaves response null, so no reply
                // handling follows.
                if (resEntity != null) {
                	response = EntityUtils.toString(resEntity);
                } else {
                	errorCode = 102;
                }
            } catch (IllegalArgumentException e) {    	
            	// Argument and I/O failures share code 101, while JSON errors during part assembly
            	// give 2101. Either way response stays null.
            	errorCode = 101;
            	exception = e;
            } catch (JSONException e) {
            	errorCode = 2101;
            	exception = e;
            } catch (IOException e) {
            	errorCode = 101;
            	exception = e;
            }
            
            // Reply handling needs a JSON body with a "result" string, compared exactly against
            // "ok" and "fail".
            if (response != null) {
            	try {
                    Log.d("TEST", response);
            		JSONObject jresp = new JSONObject(response);
                	String result = jresp.getString("result");
                	if ("ok".compareTo(result) == 0) {
                		String subTime = jresp.getString("subtime");
                		String refNo   = jresp.getString("refno");
                        ContentResolver cr = activity.getContentResolver();
                        AesCipher aesCipher = new AesCipher();

                        // Create a list for batching DB insert/delete
                        ArrayList<ContentProviderOperation> txnProviderOperations = new ArrayList<ContentProviderOperation>();

                        // Push the submission to the transaction table
                        txnProviderOperations.add(ContentProviderOperation
                                .newInsert(TxnsContract.txnsUri)
                                .withValue("submit_time", subTime)
                                .withValue("refno", refNo).build());

                        // The data row, and each attachment row below, take txn_id from the result
                        // of operation 0, the transaction insert, so every row in the batch links
                        // to the new transaction's id.
                        ContentProviderOperation.Builder txnDataProviderOperationBuilder = ContentProviderOperation
                                .newInsert(TxnDataContract.txnDataUri);
                        txnDataProviderOperationBuilder.withValueBackReference(
                                "txn_id", 0);
                        txnDataProviderOperationBuilder.withValue("type",
                                submission.getString("type"));
                        // Details, name, email and phone are stored encrypted with AesCipher, and
                        // only when present. Time is required and always encrypted. Type, privacy
                        // and the HK80 coordinates are stored as plain values.
                        if (submission.has("details"))
                            txnDataProviderOperationBuilder.withValue("details",
                                    aesCipher.encrypt(submission.getString("details")));
                        if (submission.has("name"))
                            txnDataProviderOperationBuilder.withValue("name",
                                    aesCipher.encrypt(submission.getString("name")));
                        if (submission.has("email"))
                            txnDataProviderOperationBuilder.withValue("email",
                                    aesCipher.encrypt(submission.getString("email")));
                        if (submission.has("phone"))
                            txnDataProviderOperationBuilder.withValue("phone",
                                    aesCipher.encrypt(submission.getString("phone")));
                        txnDataProviderOperationBuilder.withValue("time",
                                aesCipher.encrypt(submission.getString("time")));
                        if (submission.has("latitudeHK80") && submission.has("longitudeHK80")) {
                        	txnDataProviderOperationBuilder.withValue("latitude", submission.getDouble("latitudeHK80"));
                        	txnDataProviderOperationBuilder.withValue("longitude", submission.getDouble("longitudeHK80"));
                        }
                        txnDataProviderOperationBuilder.withValue("privacy", submission.getString("privacy"));
                        
                        txnDataProviderOperationBuilder.withValue("isEncrypt", true);

                        txnProviderOperations.add(txnDataProviderOperationBuilder.build()); 

                        // Add a row for each attachment
                        for (int i = 0; i < attachments.size(); i++) {
                            // One row per attachment, in upload order. atth_id repeats the part
                            // name, so index 0 is stored as "file1".
                            JSONObject attachment = (JSONObject) attachments.get(i);
                            ContentProviderOperation.Builder txnAtthProviderOperationBuilder = ContentProviderOperation
                                    .newInsert(TxnAtthContract.txnAtthsUri);
                            txnAtthProviderOperationBuilder
                                    .withValueBackReference("txn_id", 0);
                            txnAtthProviderOperationBuilder.withValue(
                                    "atth_id", "file" + (i + 1));
                            txnAtthProviderOperationBuilder.withValue("name",
                                    attachment.getString("name"));
                            txnAtthProviderOperationBuilder.withValue("title",
                                    attachment.getString("title"));
                            txnAtthProviderOperationBuilder.withValue("size",
                                    attachment.getLong("size"));
                            txnAtthProviderOperationBuilder.withValue("datataken",
                                    attachment.getLong("date_taken"));
                            txnAtthProviderOperationBuilder.withValue(
                                    "mime_type", attachment.getString("mime_type"));
                            txnAtthProviderOperationBuilder.withValue("_data",
                                    attachment.getString("full_path"));
                            if (attachment.has("latitude")
                                    && attachment.has("longitude")) {
                                txnAtthProviderOperationBuilder.withValue("latitude",
                                        attachment.getDouble("latitude"));
                                txnAtthProviderOperationBuilder.withValue("longitude",
                                        attachment.getDouble("longitude"));
                            }
                            String attachmentType = attachment.getString("mime_type");
                            long attachmentFileId = -1;
                            try {
                                // orig_id is optional; when it is absent or not a number the id
                                // stays -1 and no thumbnail is fetched.
                                attachmentFileId = attachment.getLong("orig_id");
                            } catch (JSONException e) {
                            }
                            // Bitmap for thumbnail
                            Bitmap bitmap = null;
                            try {
                                // Micro thumbnails are fetched from MediaStore for image and video
                                // types only; other types, such as audio, get no thumb_data.
                                if (attachmentFileId != -1) {
                                    if (attachmentType.startsWith("image/")) {
                                        bitmap = MediaStore.Images.Thumbnails
                                                .getThumbnail(cr,
                                                        attachmentFileId,
                                                        MediaStore.Images.Thumbnails.MICRO_KIND, null);
                                    } else if (attachmentType.startsWith("video/")) {
                                        bitmap = MediaStore.Video.Thumbnails
                                                .getThumbnail(cr,
                                                        attachmentFileId,
                                                        MediaStore.Video.Thumbnails.MICRO_KIND, null);
                                    }
                                }
                                if (bitmap != null) {
                                    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    // The PNG bytes are encrypted before storage. isEncrypt is set
                                    // on the attachment row only when a thumbnail is stored.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                    txnAtthProviderOperationBuilder.withValue("thumb_data",
                                    		aesCipher.encrypt(bos.toByteArray()));
                                    txnAtthProviderOperationBuilder.withValue("isEncrypt", true);
                                }
                            } finally {
                                // Frees the bitmap's memory after compression, on both normal and
                                // exceptional exits.
                                if (bitmap != null)
                                    bitmap.recycle();
                            }
                            txnProviderOperations.add(txnAtthProviderOperationBuilder.build());
                        }

                        // Insert submission into the transaction history provider
                        cr.applyBatch("gov.hk.ogcio.tellme1823.txnhistoryprovider", txnProviderOperations);

                        // Check the number of records in the transaction table
                        // If over 100, delete the oldest ones
                        String[] projection = new String[] { "_id" };
                        // Transaction ids are read oldest first by create_time, so the loop below
                        // removes the oldest. For example, with 103 rows removeCount is 3 and the
                        // first three cursor rows are deleted.
                        Cursor queryResults = activity.managedQuery(
                                TxnsContract.txnsUri, projection, null, null,
                                "create_time ASC");
                        if (queryResults.getCount() > 100) {
                            int removeCount = queryResults.getCount()
                                    - 100;
                            String[] selectionArg = new String[1];
                            // A fresh cursor sits before the first row, so the first moveToNext
                            // lands on the oldest transaction.
                            while ((queryResults.moveToNext()) && (removeCount > 0)) {
                                selectionArg[0] = queryResults.getString(0);
                                Uri conditionDeleteUri = Uri.withAppendedPath(
                                        TxnsContract.txnsUri,
                                        queryResults.getString(0));
                                // Each pass removes one old transaction in its own batch: its
                                // media files through AppUtils, then its attachment and data rows
                                // by txn_id, then the transaction row itself by its id URI.
                                AppUtils.deleteMediaFiles(activity,
                                        "txn_id=?", selectionArg);
                                ArrayList<ContentProviderOperation> deleteOperation = new ArrayList<ContentProviderOperation>();
                                deleteOperation
                                        .add(ContentProviderOperation
                                                .newDelete(TxnAtthContract.txnAtthsUri)
                                                .withSelection(
                                                        "txn_id=?",
                                                        selectionArg).build());
                                deleteOperation
                                        .add(ContentProviderOperation
                                                .newDelete(TxnDataContract.txnDataUri)
                                                .withSelection(
                                                        "txn_id=?",
                                                        selectionArg).build());
                                deleteOperation.add(ContentProviderOperation
                                        .newDelete(conditionDeleteUri).build());
                                // Delete the old record from the transaction history provider
                                cr.applyBatch(
                						"gov.hk.ogcio.tellme1823.txnhistoryprovider",
                                        deleteOperation);
                                removeCount--;
                            }
                        }
                        Locale locale = activity.getBaseContext().getResources()
                                .getConfiguration().locale;
                        String surveyUrl = activity.getResources().getString(
                                R.string.pref_survey_url);

                		// Replace the acknowledge template
                		surveyMessage = ackTemplate
                				.replace("%subtime%", subTime)
                		        .replace("%refno%", refNo);
                		// The template's %subtime% and %refno% are filled with the server's
                		// values. The survey resource is then appended with its first "%%" turned
                		// into "\"%", its second into "%\" ", and %surveyurl% filled in;
                		// replaceFirst takes a regex, but "%%" contains no special characters.
                		surveyMessage += activity.getResources().getString(R.string.survey_acknow)
                				.replaceFirst("%%", "\"%")
                				.replaceFirst("%%", "%\" ")
                				.replace("%surveyurl%", surveyUrl);
                		
                		Log.d("TSG",surveyMessage);
                		
                	} else if ("fail".compareTo(result) == 0) {
                		// A "fail" reply supplies the errcode array for onSubmitErrors; any other
                		// result value sets code 2204.
                		errorArray = jresp.getJSONArray("errcode");
                	} else {
                		errorCode = 2204;
                	}
                
            	} catch (JSONException e) {
            		// JSON errors while reading the reply or the stored fields give 2202,
            		// RemoteException gives 2203, and a batch that cannot be applied gives 2201.
            		exception = e;
            		Log.d("TEST", e.toString());
            		errorCode = 2202;
				} catch (RemoteException e) {
	            	errorCode = 2203;
	            	exception = e;
				} catch (OperationApplicationException e) {
					errorCode = 2201;
					exception = e;
				} catch (InvalidKeyException ex) {
					// The cipher exceptions are only printed; errorCode and errorArray keep their
					// current values, and onSubmitResult branches on those.
					ex.printStackTrace();
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
				} catch (NoSuchAlgorithmException ex) {
					ex.printStackTrace();
				} catch (NoSuchPaddingException ex) {
					ex.printStackTrace();
				} catch (InvalidAlgorithmParameterException ex) {
					ex.printStackTrace();
				} catch (IllegalBlockSizeException ex) {
					ex.printStackTrace();
				} catch (BadPaddingException ex) {
					ex.printStackTrace();
				}
            }
        } finally {
            // The upload closes each stream it writes; this closes those that a failure left open.
            for (int i = 0; i < attachmentStreams.size(); i++) {
                // Close failures are ignored so every remaining stream still gets a close attempt.
                try {
                    ((InputStream) attachmentStreams.get(i)).close();
                } catch (IOException e) {
                }
            }
        }
		return null;
    }
    
    @Override
    public void onProgress(long progress) {
    	// Converts bytes written into a whole percentage of totalBytes, multiplying before
    	// dividing to keep integer precision; for example, 2500 of 10000 bytes gives 25.
    	int total = (int) (100L * progress / totalBytes);
    	publishProgress(total);
    }

    protected void updateProgress(Integer ... progress) {
    	// Runs on the UI thread from onProgressUpdate; only the first value is used.
    	activity.setUploadProgress(progress[0]);
    }
	
    public void setActivity(MainFormActivity a) {
        this.activity = a;
    }
    
    /**
     * Checks errorArray first, then a non-zero errorCode, and otherwise treats the submission as
     * accepted and opens the acknowledgement page with surveyMessage.
     */
    protected void onSubmitResult(Void ret) {
        Log.e("submit","onPostExecute");
        if (errorArray != null) {
        	activity.onSubmitErrors(errorArray);
        } else if (errorCode != 0) {
        	activity.onSubmitFailed(exception, errorCode);
        } else {
        	activity.openAckPage(surveyMessage);
        }
        super.onPostExecute(ret);
    }

	@Override
	protected Void doInBackground(Void... params) {
		return submitInBackground(params);
	}
	
    @Override
    protected void onPostExecute(Void ret) {
    	onSubmitResult(ret);
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
