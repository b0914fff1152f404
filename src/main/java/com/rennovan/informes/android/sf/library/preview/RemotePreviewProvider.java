/*
 * getPreview gets the URL from the distribution service, copies the response body to a temporary
 * file, decodes it through the bitmap factory and hands the result to scale. The connection is
 * disconnected and the temporary file deleted on every path out, including a bad status, a decode
 * error and interruption. scale returns either the decoded bitmap or a scaled copy. When it
 * returns a copy it releases the decoded one, so the caller receives one reference.
 */
package com.rennovan.informes.android.sf.library.preview;

import android.graphics.Bitmap;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches previews from the distribution server's preview URL and scales them to the descriptor's
 * size: its width, and its height when known, else the image's own proportions.
 */
public class RemotePreviewProvider implements PreviewProvider {

	private static final int BUFFER_SIZE = 8192;

	private final DistributionService _distributionService;
	private final BitmapFactory _bitmapFactory;

	public RemotePreviewProvider(DistributionService distributionService, BitmapFactory bitmapFactory) {
		_distributionService = distributionService;
		_bitmapFactory = bitmapFactory;
	}

	/**
	 * The image is downloaded to a temporary file, which is decoded and deleted. The thread's
	 * interruption is checked between reads.
	 *
	 * @throws IOException if the server does not answer with the image
	 */
	@Override
	public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws IOException, InterruptedException {
		String url = _distributionService.getLibraryPreviewURL(descriptor.folio, descriptor.orientation);
		DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Remote Provider] [%s] Fetching %s", descriptor, url);

		// The file is created before the connection, and both are cleaned up by the outer finally.
		File file = File.createTempFile("preview", null);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int responseCode = connection.getResponseCode();
			// Any status but 200, including other 2xx codes, fails the load with an IOException
			// that carries the code and URL.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("Preview request answered " + responseCode + ": " + url);
			}
			InputStream inputStream = connection.getInputStream();
			OutputStream outputStream = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int read;
				while ((read = inputStream.read(buffer)) != -1) {
					// Interruption is polled only after a read returns, so a read blocked on the
					// network is not cut short by it.
					if (Thread.interrupted()) {
						throw new InterruptedException();
					}
					outputStream.write(buffer, 0, read);
				}
			} finally {
				// Both streams are closed whether the copy finishes, fails or is interrupted.
				outputStream.close();
				inputStream.close();
			}

			RefCountedBitmap decoded;
			try {
				decoded = _bitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (IllegalArgumentException e) {
				throw new IOException("Preview is not an image: " + url, e);
			}
			return scale(decoded, descriptor);
		} finally {
			connection.disconnect();
			// The file is deleted once decoding is over, since the bitmap no longer needs it.
			file.delete();
		}
	}

	private static RefCountedBitmap scale(RefCountedBitmap decoded, PreviewDescriptor descriptor) {
		Bitmap bitmap = decoded.getBitmap();
		int width = descriptor.dimensions.width;
		// An unknown height (0) follows the image's ratio: a 600x800 image at width 300 gets
		// height 400. Math.max keeps a very wide image at a height of at least 1.
		int height = descriptor.dimensions.height > 0 ? descriptor.dimensions.height
				: Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
		// A width of 0 or less, or an image already at the target size, is returned unchanged,
		// with no copy made.
		if (width <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
			return decoded;
		}
		// The scaled copy gets a new wrapper, and the decoded reference is released only after the
		// copy exists.
		RefCountedBitmap scaled = new RefCountedBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
		decoded.release();
		return scaled;
	}
}
