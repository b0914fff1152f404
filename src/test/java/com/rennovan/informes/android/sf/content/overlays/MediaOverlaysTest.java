/*
 * Opens a sample folio per test with OpenedFolio, taps audio, video, button and web overlays, and
 * checks the Robolectric media players and web views they drive. Before each test every new
 * ShadowMediaPlayer is recorded, and each source is given a 60-second length. player(path) finds
 * the latest player for a sample file, so a test sees the player made after a view was rebuilt.
 * Fullscreen video is checked by starting the activity the overlay requested and moving the folio
 * through pause and stop as Android would.
 */
package com.rennovan.informes.android.sf.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.rennovan.informes.android.sf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Audio, video and web overlays of the samples; the players are Robolectric's. */
@RunWith(RobolectricTestRunner.class)
public class MediaOverlaysTest {

	/**
	 * Filled by the create listener in creation order, so later entries are newer players.
	 */
	private final List<ShadowMediaPlayer> _players = new ArrayList<ShadowMediaPlayer>();
	private OpenedFolio _folio;

	@Before
	public void recordPlayers() {
		// Every data source gets a 60 000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> _players.add(shadow));
	}

	@After
	public void close() {
		// Each test opens its own folio, so its activity is torn down after each test.
		_folio.close();
	}

	private static Uri uri(String path) {
		// Made absolute, as OpenedFolio opens folios by absolute path, so these URIs can equal the
		// players' source URIs.
		return Uri.fromFile(new File("stubs/server/data/folios", path).getAbsoluteFile());
	}

	/** The last player made for the sample's file. */
	private ShadowMediaPlayer player(String path) {
		// Searches from the end so the most recent player for the file wins when a view has been
		// rebuilt.
		for (int i = _players.size() - 1; i >= 0; i--) {
			if (uri(path).equals(_players.get(i).getSourceUri())) {
				return _players.get(i);
			}
		}
		throw new AssertionError("no player for " + path);
	}

	/** The fullscreen activity the overlay started, shown over the folio as Android shows it. */
	private ActivityController<FullscreenVideoActivity> fullscreen() {
		// Takes the intent the overlay started and checks it targets FullscreenVideoActivity
		// before building that activity from it.
		final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FullscreenVideoActivity.class.getName(), intent.getComponent().getClassName());
		// The folio is paused before the fullscreen activity comes up and stopped after it, the
		// order Android uses when one activity covers another.
		_folio.controller.pause();
		final ActivityController<FullscreenVideoActivity> fullscreen = Robolectric.buildActivity(FullscreenVideoActivity.class, intent).setup();
		_folio.controller.stop();
		OpenedFolio.idle(200);
		return fullscreen;
	}

	@Test
	public void aTapOnAudioPlaysItAndASecondPausesIt() {
		_folio = new OpenedFolio("informes-portrait");
		_folio.goTo("cover#1");
		final View theme = _folio.view("cover", "theme");
		_folio.touch(theme, 0, 0);
		assertTrue(player("informes-portrait/cover/media/theme.wav").isReallyPlaying());

		_folio.touch(theme, 0, 0);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player("informes-portrait/cover/media/theme.wav").getState());
	}

	@Test
	public void aVideoPlaysInlineGoesFullscreenAndBack() {
		_folio = new OpenedFolio("informes-portrait");
		_folio.goTo("notes");
		final View clip = _folio.view("notes", "clip");
		_folio.touch(clip, 0, 0);
		final ShadowMediaPlayer inline = player("informes-portrait/notes/media/clip.mp4");
		assertTrue(inline.isReallyPlaying());

		// The second tap shows the controls; their fullscreen button opens the fullscreen activity
		_folio.touch(clip, 0, 0);
		clip.findViewById(R.id.videoFullscreen).performClick();
		// Going fullscreen stops the inline player before the fullscreen activity plays.
		assertFalse(inline.isReallyPlaying());
		final ActivityController<FullscreenVideoActivity> fullscreen = fullscreen();
		final ShadowMediaPlayer full = player("informes-portrait/notes/media/clip.mp4");
		assertTrue(full.isReallyPlaying());

		// Its fullscreen button goes back, and the video plays on inline
		fullscreen.get().findViewById(R.id.videoFullscreen).performClick();
		// Returns in Android's order: fullscreen paused, folio restarted and resumed, then
		// fullscreen stopped and destroyed.
		fullscreen.pause();
		_folio.controller.restart().resume();
		fullscreen.stop().destroy();
		OpenedFolio.idle(200);
		// The player after the return must be a new one, not the fullscreen activity's.
		assertNotSame(full, player("informes-portrait/notes/media/clip.mp4"));
		assertTrue(player("informes-portrait/notes/media/clip.mp4").isReallyPlaying());
	}

	@Test
	public void aVideoOutOfContextPlaysFullscreenOnATap() {
		_folio = new OpenedFolio("informes-duo");
		_folio.touch(_folio.view("front", "intro"), 0, 0);
		fullscreen();
		assertTrue(player("informes-duo/front/media/intro.mp4").isReallyPlaying());
	}

	@Test
	public void aButtonStartsTheVideoItsBindingTargets() {
		_folio = new OpenedFolio("informes-portrait");
		_folio.goTo("notes");
		_folio.touch(_folio.view("notes", "play-clip"), 0, 0);
		assertTrue(player("informes-portrait/notes/media/clip.mp4").isReallyPlaying());
	}

	@Test
	public void aWebOverlayLoadsItsPage() throws Exception {
		_folio = new OpenedFolio("informes-portrait");
		_folio.goTo("notes");
		final WebView embed = (WebView) _folio.view("notes", "embed");
		// The page loads asynchronously, so await runs the main looper until the web view records
		// a loaded URL.
		OpenedFolio.await(() -> shadowOf(embed).getLastLoadedUrl() != null);
		assertEquals(uri("informes-portrait/notes/web/embed.html").toString(), shadowOf(embed).getLastLoadedUrl());
	}
}
