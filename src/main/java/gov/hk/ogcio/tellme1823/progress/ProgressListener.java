package gov.hk.ogcio.tellme1823.progress;

/**
 * This listener is called about the progress of a upload task
 * 
 */
public interface ProgressListener {

	/**
	 * Report back the current progress
	 * @param bytesSent How many bytes have already been sent
	 */
	void onProgress(long bytesSent);
}
