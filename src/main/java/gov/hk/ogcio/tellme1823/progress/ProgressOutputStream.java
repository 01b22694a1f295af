package gov.hk.ogcio.tellme1823.progress;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that reports its write progress to a listener.
 * 
 */
public class ProgressOutputStream extends FilterOutputStream {

	/**
	 * Number of bytes (50kb) written between two listener notifications
	 */
	private final long threshold = 50 * 1024;

	private final ProgressListener listener;

	/**
	 * Byte count at the last notification; the next one fires only when bytesWritten is at least
	 * threshold past it.
	 */
	private long lastReported;

	private long bytesWritten;

	/**
	 * Wraps an output stream and reports its progress to a ProgressListener
	 * @param out The output stream to be wrapped
	 * @param listener The listener to be notified of the progresses
	 */
	public ProgressOutputStream(OutputStream out, ProgressListener listener) {
		super(out);
		this.listener = listener;
		lastReported = 0;
		bytesWritten = 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write(int oneByte) throws IOException {
		out.write(oneByte);
		bytesWritten++;
		// Fires at the first write that reaches 51200 bytes since the last report, then measures
		// again from that count.
		if (bytesWritten - lastReported >= threshold) {
			listener.onProgress(bytesWritten);
			lastReported = bytesWritten;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		out.write(buffer, offset, length);
		bytesWritten += length;
		// A single large write can move far past the threshold but still gives only one
		// notification; for example a 200000-byte buffer reports once with 200000.
		if (bytesWritten - lastReported >= threshold) {
			listener.onProgress(bytesWritten);
			lastReported = bytesWritten;
		}
	}
}
