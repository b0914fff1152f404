package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * What the replacement server's handlers share: reading a request and sending a reply.
 */
final class Exchanges {

	private Exchanges() {
	}

	static void send(HttpExchange exchange, int status, String reply) throws IOException {
		sendBytes(exchange, status, "application/xml", reply.getBytes(StandardCharsets.UTF_8), null);
	}

	static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] body, String contentRange) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		if (contentRange != null) {
			exchange.getResponseHeaders().set("Content-Range", contentRange);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	static boolean isPost(HttpExchange exchange) {
		return exchange.getRequestMethod().equals("POST");
	}

	static String readBody(HttpExchange exchange) throws IOException {
		try (InputStream is = exchange.getRequestBody()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * URL-encoded name=value pairs; a bare name has a null value. A repeated name keeps its last
	 * value.
	 */
	static Map<String, String> parseForm(String form) {
		Map<String, String> values = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int equals = pair.indexOf('=');
				if (equals < 0) {
					values.put(decode(pair), null);
				} else {
					values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
				}
			}
		}
		return values;
	}

	static String decode(String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
