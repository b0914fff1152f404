/*
 * Opens the portrait sample in FolioActivity under Robolectric with native graphics and checks
 * what the screen shows as touches, menu clicks and navigation calls drive it. Before each test
 * the folio is installed by FolioInstaller, the activity is built from the returned intent, and
 * the current folio is taken from FolioViewModel. Pages render on other threads, so the helpers
 * advance time in 100 ms frames, draw the window into a bitmap themselves and poll pixel colours;
 * touches are built as MotionEvents dispatched to the activity.
 */
package com.rennovan.informes.android.sf.folioview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rennovan.informes.android.sf.LibraryActivity;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.folioview.controller.NavigationController;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.folioview.toc.TocListAdapter;
import com.rennovan.informes.android.sf.folioview.toc.TocListView;
import com.rennovan.informes.android.sf.folioview.view.FolioDrawerLayout;
import com.rennovan.informes.android.sf.folioview.view.ScrollView2D;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The viewer on the server's portrait sample, downloaded and opened as the library does it: its
 * cover article has two PDF pages (red, then blue), the gallery two raster pages, the notes an
 * HTML page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolioActivityTest {

	@Rule public ReplacementServerRule server = new ReplacementServerRule();

	private FolioActivity _activity;
	private Folio _folio;

	@Before
	public void open() throws Exception {
		_activity = Robolectric.buildActivity(FolioActivity.class, FolioInstaller.installAndOpen("informes-portrait")).setup().get();
		_folio = MainApplication.getApplication().getApplicationGraph().get(FolioViewModel.class).getCurrentFolio();
		// Two seconds of frames, so the first page has rendered before any test looks at it.
		frames(20);
	}

	@Test
	public void opensOnTheFirstPdfPageOfTheFirstArticle() throws Exception {
		assertEquals("informes-portrait", _folio.getId());
		assertEquals(0, _folio.getScrollPosition().getFocusIndex());
		assertColour(0xc72929, 160, 100);
	}

	@Test
	public void pagesDownThenSwipesToTheRasterPagesOfTheNextArticle() throws Exception {
		// A 300 px upward drag pages the cover down to its second page; that shows in the
		// article's own scroll position, not the folio's.
		drag(160, 400, 160, 100);
		assertEquals(1, _folio.getArticles().get(0).getScrollPosition().getFocusIndex());
		assertColour(0x294fc7, 160, 100);

		// A 280 px leftward drag moves to the next article, the gallery, so now the folio's focus
		// index changes.
		drag(300, 100, 20, 100);
		assertEquals(1, _folio.getScrollPosition().getFocusIndex());
		assertColour(0xe6c828, 160, 400);
	}

	@Test
	public void doubleTapZoomsThePageAndAgainZoomsBack() throws Exception {
		// The second ScrollView2D in tree order, as views collects them.
		final ScrollView2D page = (ScrollView2D) views(ScrollView2D.class).get(1);
		final int width = page.getContentView().getWidth();
		// Two taps about 100 ms apart, the gap left by tap's looper idling, count as one double
		// tap.
		tap(100, 100);
		tap(100, 100);
		frames(10);
		assertTrue(page.getContentView().getWidth() > width);
		assertColour(0xc72929, 160, 100);

		tap(100, 100);
		tap(100, 100);
		frames(10);
		// The second double tap restores exactly the width measured before zooming.
		assertEquals(width, page.getContentView().getWidth());
	}

	@Test
	public void tableOfContentsListsTheArticlesNotHiddenGoesToOneAndTheHudGoesBack() throws Exception {
		final FolioDrawerLayout drawer = (FolioDrawerLayout) views(FolioDrawerLayout.class).get(0);
		shadowOf(_activity).clickMenuItem(R.id.toc_button);
		frames(10);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

		// The notes are hidden from the table of contents
		final TocListView toc = (TocListView) views(TocListView.class).get(0);
		assertEquals(2, toc.getCount());
		assertEquals("gallery", ((Article) toc.getItemAtPosition(1)).getId());
		// performItemClick takes the child view, its position and an id; position 1 is the
		// gallery.
		toc.performItemClick(toc.getChildAt(1), 1, 1);
		frames(10);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals(1, _folio.getScrollPosition().getFocusIndex());
		assertColour(0xe6c828, 160, 400);
		final TocListAdapter adapter = (TocListAdapter) toc.getAdapter();
		// The adapter maps article index 1 to list position 1, as the only article it leaves out
		// is the notes, which comes after it.
		assertEquals(1, adapter.getPositionOfArticle(1));

		// _backButton is private, so it is read by reflection to check that the back item appeared
		// after the jump through the table of contents.
		final Field backButton = FolioActivity.class.getDeclaredField("_backButton");
		backButton.setAccessible(true);
		assertTrue(((MenuItem) backButton.get(_activity)).isVisible());
		shadowOf(_activity).clickMenuItem(R.id.back_button);
		frames(10);
		assertEquals(0, _folio.getScrollPosition().getFocusIndex());

		// Opened while the notes are read, the list has no position to select
		MainApplication.getApplication().getApplicationGraph().get(NavigationController.class)
				.setFolioPosition("notes", NavigationController.SetFolioPositionOptions.NONE);
		frames(10);
		assertEquals(2, _folio.getScrollPosition().getFocusIndex());
		shadowOf(_activity).clickMenuItem(R.id.toc_button);
		frames(10);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		// An article left out of the list has no position, so the adapter returns
		// INVALID_POSITION.
		assertEquals(AdapterView.INVALID_POSITION, adapter.getPositionOfArticle(2));
	}

	@Test
	public void aTapShowsTheHudWhoseHomeReturnsToTheLibrary() throws Exception {
		assertFalse(_activity.getActionBar().isShowing());
		tap(160, 300);
		frames(5);
		assertTrue(_activity.getActionBar().isShowing());

		shadowOf(_activity).clickMenuItem(android.R.id.home);
		final Intent intent = shadowOf(_activity).getNextStartedActivity();
		assertEquals(LibraryActivity.class.getName(), intent.getComponent().getClassName());
		// With CLEAR_TOP, a library activity already in the task is returned to and the activities
		// above it are finished.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Waits (pages render on other threads) until the screen shows about this colour there. */
	private void assertColour(int rgb, int x, int y) throws Exception {
		// Retries one frame at a time, at most 100 frames or about 10 s of looper time, until the
		// pixel is near the colour.
		int pixel = frame().getPixel(x, y);
		for (int i = 0; i < 100 && !near(rgb, pixel); i++) {
			frames(1);
			pixel = frame().getPixel(x, y);
		}
		assertTrue(Integer.toHexString(pixel), near(rgb, pixel));
	}

	private static boolean near(int rgb, int pixel) {
		// Each channel must be within 7 of the target, and alpha is ignored; for 0xc72929 (red
		// 199, green and blue 41), a pixel of 0xffc42c29 passes with differences 3, 3 and 0.
		return Math.abs(Color.red(pixel) - Color.red(rgb)) < 8 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 8
				&& Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 8;
	}

	/**
	 * Draws the window as a device's frame does (Robolectric draws none itself): at the frame's
	 * time, so that animations and scrolling advance.
	 */
	private Bitmap frame() throws Exception {
		final View root = _activity.getWindow().getDecorView();
		// View.mAttachInfo and its mDrawingTime are hidden fields, reached by reflection.
		final Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		final Object info = attachInfo.get(root);
		final Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
		drawingTime.setAccessible(true);
		// Views that take their time from the drawing time then see the clock the looper has been
		// advanced to.
		drawingTime.setLong(info, SystemClock.uptimeMillis());
		final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Lets 100 ms pass per frame, for the main looper and the renderers' threads. */
	private void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// The real sleep lets renderer threads run, idleFor moves the main looper's clock on
			// and runs its due tasks, and drawing then advances animations.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			frame();
		}
	}

	private void drag(float x0, float y0, float x1, float y1) throws Exception {
		final long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, x0, y0);
		// Five moves at 20 ms steps, each a further fifth of the way; for drag(160, 400, 160, 100)
		// the y values are 340, 280, 220, 160 and 100, and the up comes at 120 ms.
		for (int i = 1; i <= 5; i++)
			touch(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
		touch(t, t + 120, MotionEvent.ACTION_UP, x1, y1);
		frames(20);
	}

	private void tap(float x, float y) {
		final long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(t, t + 20, MotionEvent.ACTION_UP, x, y);
		// Idling 100 ms runs the tap's handling and moves the clock on, so a second tap right
		// after comes 100 ms later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void touch(long down, long time, int action, float x, float y) {
		_activity.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
	}

	private List<View> views(Class<?> type) {
		final List<View> found = new ArrayList<>();
		collect(_activity.getWindow().getDecorView(), type, found);
		return found;
	}

	private static void collect(View view, Class<?> type, List<View> found) {
		// A pre-order depth-first walk from the decor view, so list order is tree order and the
		// root itself can match.
		if (type.isInstance(view))
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}
}
