package com.rennovan.informes.android.sf.content.overlays;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.Tile;
import com.rennovan.informes.android.sf.folioview.FolioActivity;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.folioview.controller.NavigationController;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.model.Article;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A sample folio of the replacement server's data opened in FolioActivity from its directory, as a
 * sideloaded folio is: the activity parses the articles (FolioParse, ArticleParse, FolioXmlReader)
 * and the article controllers make the overlay views through the graph's OverlayFactory.
 */
final class OpenedFolio {

	final ActivityController<FolioActivity> controller;
	private final FolioActivity _activity;

	OpenedFolio(String folio) {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class);
		intent.putExtra(FolioActivity.ARG_FOLIO_DIR, new File("stubs/server/data/folios", folio).getAbsolutePath());
		controller = Robolectric.buildActivity(FolioActivity.class, intent).setup();
		_activity = controller.get();
	}

	/** Closes the activity, which stops the overlays' pending starts. */
	void close() {
		controller.pause().stop().destroy();
	}

	static <T> T get(Class<T> type) {
		return MainApplication.getApplication().getApplicationGraph().get(type);
	}

	/** Runs the main looper for this long and lets background work run meanwhile. */
	static void idle(long millis) {
		for (long i = 0; i < millis; i += 50) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Idles until the condition holds, for 20 s of the main looper at most. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			idle(100);
		}
		assertTrue(condition.call());
	}

	/** Goes to a place given as a navto link gives it: "article" or "article#page". */
	void goTo(String place) {
		get(NavigationController.class).handleNavToUri(Uri.parse("navto://" + place));
		idle(500);
	}

	private static Article article(String articleId) {
		for (Article article : get(FolioViewModel.class).getCurrentFolio().getArticles()) {
			if (article.getId().equals(articleId)) {
				return article;
			}
		}
		throw new AssertionError("no article " + articleId);
	}

	/** The view the article controller placed for the overlay, once its article is parsed and near. */
	View view(String articleId, String overlayId) {
		for (int i = 0; i < 100; i++) {
			final Article article = article(articleId);
			if (article.isArticleManifestLoaded()) {
				final Overlay overlay = find(article, overlayId);
				final View view = find(_activity.getWindow().getDecorView(), get(FolioViewUtils.class).getCurrentOverlayBounds(overlay, article));
				if (view != null) {
					return view;
				}
			}
			idle(100);
		}
		throw new AssertionError("no view for " + overlayId);
	}

	private static Overlay find(Article article, String overlayId) {
		for (Tile tile : article.getPortraitTiles()) {
			for (Overlay overlay : tile.overlays) {
				if (overlay.id.equals(overlayId)) {
					return overlay;
				}
			}
		}
		throw new AssertionError("no overlay " + overlayId);
	}

	private static View find(View view, Rect bounds) {
		if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			if (params.leftMargin == bounds.left && params.topMargin == bounds.top && params.width == bounds.width() && params.height == bounds.height()) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final View found = find(((ViewGroup) view).getChildAt(i), bounds);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger moving by (dx, dy) from the view's centre; (0, 0) is a tap. */
	void touch(View view, int dx, int dy) {
		press(view, dx, dy, SystemClock.uptimeMillis());
		idle(500);
	}

	void doubleTap(View view) {
		final long time = SystemClock.uptimeMillis();
		press(view, 0, 0, time);
		press(view, 0, 0, time + 150);
		idle(500);
	}

	private void press(View view, int dx, int dy, long time) {
		final int[] at = new int[2];
		view.getLocationInWindow(at);
		final float x = at[0] + view.getWidth() / 2f;
		final float y = at[1] + view.getHeight() / 2f;
		dispatch(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 4 && (dx != 0 || dy != 0); step++) {
			dispatch(MotionEvent.obtain(time, time + 20 * step, MotionEvent.ACTION_MOVE, x + dx * step / 4f, y + dy * step / 4f, 0));
		}
		dispatch(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private void dispatch(MotionEvent event) {
		_activity.dispatchTouchEvent(event);
	}
}
