package com.rennovan.informes.android.sf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rennovan.informes.android.sf.library.LibraryScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import server.ReplacementServer;

/**
 * The host's part of the start (README): with the replacement server running on 127.0.0.1, it
 * starts the manifest's application and its launcher activity as Android does, lets the library
 * load, prints the texts the screen shows and saves a screenshot to target/library.png.
 * Run: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		ReplacementServer server = new ReplacementServer();
		server.start(ReplacementServer.DEFAULT_PORT, new File(ReplacementServer.DEFAULT_DATA_DIR));
		try {
			Activity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
			View root = activity.getWindow().getDecorView();
			for (int i = 0; i < 40; i++) {
				Thread.sleep(250);
				Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			}
			System.out.println("The screen shows: " + LibraryScreen.texts(root));
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/library.png");
			OutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
