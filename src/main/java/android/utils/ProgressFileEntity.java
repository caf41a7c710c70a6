/*
 * A FileEntity that reports upload progress as a percentage. writeTo wraps the target stream in an
 * OutputStreamProgress, and its callback forwards getProgress() to the listener. getProgress
 * divides the written length by the content length.
 */
package android.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class ProgressFileEntity extends FileEntity {
	
	public interface ProgressListener {
		void onProgress(int progress);
	}
	
	private OutputStreamProgress outstream;
	private ProgressListener progressListener;

	public ProgressFileEntity(File file, String contentType,
			ProgressListener progressListener) {
		super(file, contentType);
		this.progressListener = progressListener;
	}
	
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		this.outstream = new OutputStreamProgress(outstream, new OutputStreamProgress.OutputStreamProgressListener() {
			@Override
			public void onProgress() {
				if (progressListener != null) {
					progressListener.onProgress(ProgressFileEntity.this.getProgress());
				}
			}
		});
		super.writeTo(this.outstream);
	}
	
	public int getProgress() {
		// Before writeTo runs there is no stream, so progress reads 0.
		if (outstream == null) return 0;
		
		long contentLength = this.getContentLength();
		if (contentLength > 0) {
			long writtenLength = outstream.getWrittenLength();
			// Multiplies before dividing so integer division keeps the percentage, for example 250
			// of 1000 bytes gives 100*250/1000 = 25.
			return (int) (100*writtenLength/contentLength);
		}
		
		return 0;
	}
}
