package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the publisher's servers that the app talks to. It listens on 127.0.0.1 only and
 * computes every answer from its data folder (stubs/server/data). Each service is one handler,
 * mounted at the path the app's settings (src/main/res/raw/settings.xml) name for it:
 * <ul>
 * <li>/config: the configuration service ({@link ConfigurationHandler})</li>
 * <li>/distribution, /edge, /exploded: the distribution server, its edge and the exploded-content
 * service ({@link DistributionHandler})</li>
 * </ul>
 * Run: {@code main [port [dataDir]]}; the port defaults to the settings' port.
 */
public class ReplacementServer {

	public static final int DEFAULT_PORT = 8731;
	public static final String DEFAULT_DATA_DIR = "stubs/server/data";

	private HttpServer _httpServer;
	private ExecutorService _executor;

	/**
	 * Starts listening on 127.0.0.1:port; port 0 picks a free port.
	 */
	public void start(int port, File dataDir) throws IOException {
		_httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_httpServer.createContext("/config", new ConfigurationHandler(dataDir));
		EntitlementHandler entitlementHandler = new EntitlementHandler(dataDir);
		entitlementHandler.mount(_httpServer);
		new DistributionHandler(dataDir, entitlementHandler).mount(_httpServer);
		_executor = Executors.newCachedThreadPool();
		_httpServer.setExecutor(_executor);
		_httpServer.start();
	}

	public int getPort() {
		return _httpServer.getAddress().getPort();
	}

	public void stop() {
		_httpServer.stop(0);
		_executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dataDir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
		ReplacementServer server = new ReplacementServer();
		server.start(port, dataDir);
		System.out.println("Replacement server on http://127.0.0.1:" + server.getPort() + " with data from " + dataDir.getAbsolutePath());
	}
}
