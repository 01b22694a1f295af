/*
 * Multipart HTTP entity whose writeTo wraps the destination stream in a ProgressOutputStream, so
 * the listener given at construction receives running byte counts while the body is written.
 */
package gov.hk.ogcio.tellme1823.progress;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity{

	private final ProgressListener listener;

	public ProgressMultipartEntity(
			HttpMultipartMode mode, String boundary, Charset charset,
			ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new ProgressOutputStream(outstream, listener));
	}

}
