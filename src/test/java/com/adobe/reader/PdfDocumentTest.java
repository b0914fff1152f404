/*
 * Builds a two-page PDF with PDFBox, then checks that PdfDocument renders a requested pixel region
 * of its second page at a zoom and reports it to the attached sink. The callback stores its
 * arguments in fields and releases a latch. The test thread waits on that latch before asserting,
 * and countDown/await make the callback's writes visible to it.
 */
package com.adobe.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.image.BitmapPool;
import com.rennovan.informes.android.sf.pdf.PdfPageBitmapRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PdfDocumentTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * Sentinel values, replaced only when the sink's callback runs.
	 */
	private int _status = -1;
	private int _pageNum = -1;
	private Bitmap _bitmap = null;
	private Rect _cropBox = null;

	@Test
	public void pageBitmapIsTheRequestedRegionOfThePageAtItsZoom() throws Exception {
		// a 100x100 page, its lower right quarter red (PDF space starts at the bottom)
		final File file = _folder.newFile("page.pdf");
		try (PDDocument pdf = new PDDocument()) {
			// A blank first page makes the drawn page index 1, so the request's pageNum is
			// zero-based.
			pdf.addPage(new PDPage(new PDRectangle(100, 100)));
			final PDPage page = new PDPage(new PDRectangle(100, 100));
			pdf.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
				content.setNonStrokingColor(1f, 0f, 0f);
				// PDF y grows upward, so x 50–100, y 0–50 is the lower right, and its top left
				// corner is at (50, 50) from the page's top left.
				content.addRect(50, 0, 50, 50);
				content.fill();
			}
			pdf.save(file);
		}

		// what the app's static injection does
		final Field pool = ARApp.class.getDeclaredField("_bitmapPool");
		pool.setAccessible(true);
		// The field is static, so the target object is null.
		pool.set(null, new BitmapPool());

		final PdfDocument document = new PdfLibrary(RuntimeEnvironment.getApplication()).newPdfDocument(file.getPath());
		final CountDownLatch ready = new CountDownLatch(1);
		document.attachSink(new IPdfDocumentAdviseSink() {
			@Override
			public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox) {
				_status = status;
				_pageNum = pageNum;
				_bitmap = bitmap;
				_cropBox = cropBox;
				ready.countDown();
			}
		});

		// second page, declared half its size in points, at zoom 4 (so twice its points): the 40x40
		// pixels around the red quarter's top left corner
		final PdfPageBitmapRequest request = new PdfPageBitmapRequest();
		request.filePath = file.getPath();
		request.pageNum = 1;
		request.declaredSize = new Dimension(50, 50);
		request.zoomLevel = 4.0;
		// At 2 pixels per point, the red corner is at pixel (100, 100), and this 40x40 window from
		// 80 to 120 places it at (20, 20) in the bitmap.
		request.srcRect = new Rect(80, 80, 120, 120);
		document.getPageBitmap(request);

		assertTrue(ready.await(30, TimeUnit.SECONDS));
		assertEquals(0, _status);
		assertEquals(1, _pageNum);
		assertTrue(document.isOpened());
		// The crop box is expected in the declared 50x50 points, not the page's 100x100.
		assertEquals(new Rect(0, 0, 50, 50), _cropBox);
		assertEquals(40, _bitmap.getWidth());
		assertEquals(40, _bitmap.getHeight());
		// Only the sample below and right of (20, 20) falls in red.
		assertEquals(Color.WHITE, _bitmap.getPixel(5, 5));
		assertEquals(Color.WHITE, _bitmap.getPixel(35, 5));
		assertEquals(Color.WHITE, _bitmap.getPixel(5, 35));
		assertEquals(Color.RED, _bitmap.getPixel(35, 35));
	}
}
