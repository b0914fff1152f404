package com.rennovan.informes.android.sf;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import server.ReplacementServer;

/**
 * Runs the replacement server on the settings' port for one test, on a copy of its data folder
 * that the test may change (getDataDir()).
 */
public class ReplacementServerRule extends TemporaryFolder {

	private ReplacementServer _server;

	@Override
	protected void before() throws Throwable {
		super.before();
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
