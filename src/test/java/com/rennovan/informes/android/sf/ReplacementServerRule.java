package com.rennovan.informes.android.sf;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import server.ReplacementServer;

/**
 * Runs the replacement server on the settings' port for one test, on a copy of its data folder
 * that the test may change (getDataDir()). Robolectric runs each test's app in the same process,
 * so the DAOs that an earlier test's app kept in static fields (on its database, caching its
 * objects) are dropped first, as a new process would start without them.
 */
public class ReplacementServerRule extends TemporaryFolder {

	private static final String[] DAO_HOLDERS = {"model.Folio", "model.Section", "model.Article", "model.OtherFolioPart",
			"model.Subscription", "library.operation.FolioDownload", "library.operation.FolioUpdate",
			"library.operation.FolioArchive", "library.operation.SectionDownload", "library.operation.SectionUpdate"};

	private ReplacementServer _server;

	@Override
	protected void before() throws Throwable {
		super.before();
		for (String holder : DAO_HOLDERS) {
			Field dao = Class.forName("com.rennovan.informes.android.sf." + holder).getDeclaredField("_dao");
			dao.setAccessible(true);
			dao.set(null, null);
		}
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
		_server.stop();
		super.after();
	}

	public File getDataDir() {
		return new File(getRoot(), "data");
	}
}
