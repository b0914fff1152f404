package com.rennovan.informes.android.sf;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.j256.ormlite.dao.DaoManager;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.OperationManager;
import com.rennovan.informes.android.sf.library.operation.OperationState;
import com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import server.ReplacementServer;

/**
 * Runs the replacement server on the settings' port for one test, on a copy of its data folder
 * that the test may change (getDataDir()), on a device whose storage is mounted and has room, as
 * on a phone. Robolectric gives each test of a class a new application in the same process, but
 * the app's database helper may exist once a process and the model and operation classes keep
 * their DAOs in static fields: after the test's operations end, the tables are emptied and the
 * DAOs dropped, as a new process would start without them.
 */
public class ReplacementServerRule extends TemporaryFolder {

	private static final String[] DAO_HOLDERS = {"model.Folio", "model.Section", "model.Article", "model.OtherFolioPart",
			"model.Subscription", "library.operation.FolioDownload", "library.operation.FolioUpdate",
			"library.operation.FolioArchive", "library.operation.SectionDownload", "library.operation.SectionUpdate"};

	private ReplacementServer _server;

	@Override
	protected void before() throws Throwable {
		super.before();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 50000, 50000);
		Path source = new File(ReplacementServer.DEFAULT_DATA_DIR).toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = getDataDir().toPath().resolve(source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		_server = new ReplacementServer();
		_server.start(ReplacementServer.DEFAULT_PORT, getDataDir());
	}

	@Override
	protected void after() {
		try {
			long deadline = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < deadline && isRunning())
				Thread.sleep(20);
			SQLiteDatabase database = MainApplication.getApplication().getApplicationGraph().get(ApplicationOpenHelper.class).getWritableDatabase();
			List<String> tables = new ArrayList<String>();
			try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null)) {
				while (cursor.moveToNext())
					tables.add(cursor.getString(0));
			}
			for (String table : tables)
				database.execSQL("DELETE FROM `" + table + "`");
			DaoManager.clearCache();
			for (String holder : DAO_HOLDERS) {
				Field dao = Class.forName("com.rennovan.informes.android.sf." + holder).getDeclaredField("_dao");
				dao.setAccessible(true);
				dao.set(null, null);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			_server.stop();
			super.after();
		}
	}

	private static boolean isRunning() {
		try {
			for (Operation<?> operation : MainApplication.getApplication().getApplicationGraph().get(OperationManager.class).getCurrentOperations().values())
				if (operation.isActive() || operation.getState() == OperationState.INITIALIZED)
					return true;
			return false;
		} catch (ConcurrentModificationException e) {
			return true;
		}
	}

	/** Stops the server, as one out of reach, or starts it again on its data. */
	public void setServerRunning(boolean running) throws IOException {
		if (running)
			_server.start(ReplacementServer.DEFAULT_PORT, getDataDir());
		else
			_server.stop();
	}

	public File getDataDir() {
		return new File(getRoot(), "data");
	}

	/**
	 * Background work runs on real threads: waits for the condition while the main looper runs.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
