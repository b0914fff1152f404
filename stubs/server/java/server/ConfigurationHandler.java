package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the publisher's configuration service (part of the replacement server). GET
 * /config/viewerRoleEndpoints answers, for each role listed in data/config/roles.txt, this
 * server's own base URL, in the format the app's ConfigService reads:
 * {@code <viewerRoleEndpoints><endpoint role="edge">http://127.0.0.1:8731</endpoint>...}
 */
class ConfigurationHandler implements HttpHandler {

	static final String VIEWER_ROLE_ENDPOINTS_PATH = "/config/viewerRoleEndpoints";

	private final File _rolesFile;

	ConfigurationHandler(File dataDir) {
		_rolesFile = new File(dataDir, "config/roles.txt");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!exchange.getRequestMethod().equals("GET")
					|| !exchange.getRequestURI().getPath().equals(VIEWER_ROLE_ENDPOINTS_PATH)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}

			String baseUrl = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
			StringBuilder reply = new StringBuilder("<viewerRoleEndpoints>\n");
			for (String line : Files.readAllLines(_rolesFile.toPath(), StandardCharsets.UTF_8)) {
				String role = line.trim();
				if (!role.isEmpty() && !role.startsWith("#")) {
					reply.append("\t<endpoint role=\"").append(role).append("\">")
							.append(baseUrl).append("</endpoint>\n");
				}
			}
			reply.append("</viewerRoleEndpoints>\n");

			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		} finally {
			exchange.close();
		}
	}
}
