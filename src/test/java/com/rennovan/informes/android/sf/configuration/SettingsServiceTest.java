/*
 * Checks how SettingsService resolves its endpoints. Offline it answers from the shipped settings
 * resource; online it merges what a ConfigService fetches from the configured origin. The online
 * cases build their own SettingsService through createOnlineSettingsService, pointing the config
 * origin at the replacement server, at a closed port, or at a local HTTP server answering HTML.
 * Each case then reads whether ConfigService reports endpoints retrieved.
 */
package com.rennovan.informes.android.sf.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.library.model.Marketplace;
import com.rennovan.informes.android.sf.utils.HttpUtils;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.sun.net.httpserver.HttpServer;

import dagger.ObjectGraph;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest {

	/**
	 * Entitlement origin from the shipped settings file; the tests expect it whenever no
	 * configuration service answered usefully.
	 */
	private static final String LOCAL_ENTITLEMENT_ORIGIN = "http://127.0.0.1:8731/entitlement";

	private ObjectGraph graph() {
		return ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph();
	}

	/**
	 * The app's SettingsService, built offline at start, answers from the shipped settings file.
	 */
	@Test
	public void readsTheShippedSettings() {
		SettingsService settings = graph().get(SettingsService.class);

		assertEquals(LOCAL_ENTITLEMENT_ORIGIN, settings.getString(SettingsService.ENTITLEMENT_ORIGIN));
		assertEquals("1024x768,1280x800", settings.getSupportedRenditionsAsServerString());
		assertEquals(Marketplace.AMAZON, settings.getMarketplace());
	}

	/**
	 * Online, the endpoints are those the configuration service of the replacement server names,
	 * each keeping the path of its local setting.
	 */
	@Test
	public void mergesTheConfigurationServiceEndpoints() throws Exception {
		ReplacementServer server = new ReplacementServer();
		// Port 0 lets the server pick a free port, read back through getPort to build the URLs
		// below.
		server.start(0, new File(ReplacementServer.DEFAULT_DATA_DIR));
		try {
			String serverUrl = "http://127.0.0.1:" + server.getPort();
			ConfigService configService = new ConfigService(graph().get(HttpUtils.class));
			SettingsService settings = createOnlineSettingsService(configService, serverUrl + "/config");

			// The configuration service supplies the host and port, while the /entitlement and
			// /edge paths are kept from the local settings.
			assertEquals(serverUrl + "/entitlement", settings.getString(SettingsService.ENTITLEMENT_ORIGIN));
			assertEquals(serverUrl + "/edge", settings.getString(SettingsService.FULFILLMENT_EDGE));
			assertTrue(configService.hasRetrievedEndpoints());
		} finally {
			server.stop();
		}
	}

	/**
	 * A configuration service that is down or answers what is not its format leaves the local
	 * endpoints.
	 */
	@Test
	public void failedFetchKeepsTheLocalEndpoints() throws Exception {
		int closedPort;
		// Binds a free port and closes the socket at once, leaving a port with nothing listening,
		// so the fetch fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ConfigService downService = new ConfigService(graph().get(HttpUtils.class));
		SettingsService settings = createOnlineSettingsService(downService, "http://127.0.0.1:" + closedPort + "/config");
		assertEquals(LOCAL_ENTITLEMENT_ORIGIN, settings.getString(SettingsService.ENTITLEMENT_ORIGIN));
		assertFalse(downService.hasRetrievedEndpoints());

		HttpServer malformed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		malformed.createContext("/", exchange -> {
			// Status 200 with an HTML body: the request succeeds, but the answer is not in the
			// configuration format.
			byte[] body = "<html><body>Maintenance</body>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		malformed.start();
		try {
			ConfigService malformedService = new ConfigService(graph().get(HttpUtils.class));
			// No /config path is needed here, because the handler registered on "/" answers every
			// path.
			settings = createOnlineSettingsService(malformedService, "http://127.0.0.1:" + malformed.getAddress().getPort());
			assertEquals(LOCAL_ENTITLEMENT_ORIGIN, settings.getString(SettingsService.ENTITLEMENT_ORIGIN));
			assertFalse(malformedService.hasRetrievedEndpoints());
		} finally {
			malformed.stop(0);
		}
	}

	/**
	 * A SettingsService over the shipped settings, whose configuration service origin is the given
	 * one, built while the app's NetworkUtils sees Robolectric's connected network.
	 */
	private SettingsService createOnlineSettingsService(ConfigService configService, String configOrigin) {
		NetworkUtils networkUtils = graph().get(NetworkUtils.class);
		// Refreshes the shared NetworkUtils before SettingsService is built, so the service is
		// constructed while the network reads as connected.
		networkUtils.updateNetworkInfo();
		LocalSettingsReader reader = new LocalSettingsReader(RuntimeEnvironment.getApplication().getResources());
		// The reader's settings map is changed before SettingsService is built, so the config
		// origin the service sees is the one given here.
		reader.getSettings().put(SettingsService.CONFIG_ORIGIN, configOrigin);
		// Built directly rather than taken from the graph, so each call gets its own instance tied
		// to the given ConfigService.
		return new SettingsService(configService, reader, new BackgroundExecutor(), networkUtils);
	}
}
