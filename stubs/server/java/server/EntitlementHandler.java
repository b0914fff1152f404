package server;

import static server.Exchanges.decode;
import static server.Exchanges.escape;
import static server.Exchanges.isPost;
import static server.Exchanges.parseForm;
import static server.Exchanges.readBody;
import static server.Exchanges.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the publisher's entitlement server and its sign-in service (part of the replacement
 * server). It knows the publication's account and its users from data/entitlement/users.xml: each
 * user's email address, password and the folio products he is entitled to. It accepts those users
 * and refuses everyone else.
 * <ul>
 * <li>POST /signin/SignInWithCredentials: the credentials XML; answers a sign-in token for a known
 * user with his password, or httpResponseCode 401 in its result.</li>
 * <li>GET /entitlement/ticket: registers a device (store, targetDimension) and answers its ticket;
 * with a known ticket it re-registers that device under a new ticket.</li>
 * <li>POST /entitlement/integrators/{integrator}/accounts/{account}/tickets: signs the ticket's
 * device in with a sign-in token (authToken).</li>
 * <li>POST /entitlement/user/logout: signs the ticket's device out.</li>
 * <li>POST /entitlement/accounts/{account}: the entitlements of the signed-in user (only the
 * productIds asked for, if any) and of the store receipts the device registered, a subscription
 * receipt entitling the device to every non-free issue.</li>
 * <li>POST /entitlement/accounts/{account}/issues/{issueId}/receipt and
 * /entitlement/accounts/{account}/receipt: registers the store receipt of an issue or of the
 * subscription.</li>
 * </ul>
 * Every reply to a ticket-bearing call states the device's true login state, in the format the
 * app's EntitlementXmlParser reads; a device with no or an unknown ticket gets a new one. Devices,
 * tokens and receipts live in memory only.
 */
class EntitlementHandler implements HttpHandler {

	private static final Pattern TICKETS_PATH = Pattern.compile("/entitlement/integrators/([^/]+)/accounts/([^/]+)/tickets");
	private static final Pattern ENTITLEMENTS_PATH = Pattern.compile("/entitlement/accounts/([^/]+)");
	private static final Pattern ISSUE_RECEIPT_PATH = Pattern.compile("/entitlement/accounts/([^/]+)/issues/([^/]+)/receipt");
	private static final Pattern SUBSCRIPTION_RECEIPT_PATH = Pattern.compile("/entitlement/accounts/([^/]+)/receipt");

	private static final String RECEIPT_TYPE = "receipt";
	private static final String SUBSCRIPTION_TYPE = "subscription";

	private final File _usersFile;
	private final File _catalogFile;

	/** The signed-in user's email address by device ticket; null while signed out. */
	private final Map<String, String> _deviceUsers = new HashMap<String, String>();
	/** Product ids of the issue receipts each device registered, by ticket. */
	private final Map<String, Set<String>> _deviceReceipts = new HashMap<String, Set<String>>();
	/** The tickets of the devices that registered a subscription receipt. */
	private final Set<String> _subscribedDevices = new HashSet<String>();
	/** The user's email address by sign-in token. */
	private final Map<String, String> _tokens = new HashMap<String, String>();

	EntitlementHandler(File dataDir) {
		_usersFile = new File(dataDir, "entitlement/users.xml");
		_catalogFile = new File(dataDir, "distribution/folios.xml");
	}

	/**
	 * Serves the entitlement server at /entitlement and the sign-in service at /signin.
	 */
	void mount(HttpServer httpServer) {
		httpServer.createContext("/entitlement", this);
		httpServer.createContext("/signin", this);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
			Users users = readUsers();
			Matcher matcher;

			if (path.equals("/signin/SignInWithCredentials") && isPost(exchange)) {
				signInWithCredentials(exchange, users);
			} else if (path.equals("/entitlement/ticket") && exchange.getRequestMethod().equals("GET")) {
				registerDevice(exchange, query);
			} else if ((matcher = TICKETS_PATH.matcher(path)).matches() && isPost(exchange)) {
				if (!matcher.group(1).equals(users.integratorId) || !matcher.group(2).equals(users.accountId)) {
					replyError(exchange, 404, "NOT_FOUND", "No such integrator or account");
				} else {
					signIn(exchange, query.get("ticket"), parseForm(readBody(exchange)).get("authToken"));
				}
			} else if (path.equals("/entitlement/user/logout") && isPost(exchange)) {
				String ticket = knownTicket(query.get("ticket"));
				synchronized (this) {
					_deviceUsers.put(ticket, null);
				}
				replyTicket(exchange, ticket);
			} else if ((matcher = ISSUE_RECEIPT_PATH.matcher(path)).matches() && isPost(exchange)) {
				registerReceipt(exchange, users, matcher.group(1), query.get("ticket"), matcher.group(2));
			} else if ((matcher = SUBSCRIPTION_RECEIPT_PATH.matcher(path)).matches() && isPost(exchange)) {
				registerReceipt(exchange, users, matcher.group(1), query.get("ticket"), null);
			} else if ((matcher = ENTITLEMENTS_PATH.matcher(path)).matches() && isPost(exchange)) {
				if (!matcher.group(1).equals(users.accountId)) {
					replyError(exchange, 404, "NOT_FOUND", "No such account");
				} else {
					replyEntitlements(exchange, users, knownTicket(query.get("ticket")), readProductIds(readBody(exchange)));
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (Exception ex) {
			replyError(exchange, 500, "INTERNAL_SERVER_ERROR", ex.toString());
		} finally {
			exchange.close();
		}
	}

	private void signInWithCredentials(HttpExchange exchange, Users users) throws Exception {
		Element credentials = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(readBody(exchange).getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		String emailAddress = childText(credentials, "emailAddress");
		String password = childText(credentials, "password");

		User user = users.byEmailAddress.get(emailAddress);
		String reply;
		if (user != null && user.password.equals(password)) {
			String token = UUID.randomUUID().toString();
			synchronized (this) {
				_tokens.put(token, user.emailAddress);
			}
			reply = "<result httpResponseCode=\"200\" errorCode=\"\"><authToken>" + token + "</authToken></result>";
		} else {
			reply = "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>";
		}
		send(exchange, 200, reply);
	}

	private void registerDevice(HttpExchange exchange, Map<String, String> query) throws IOException {
		String store = query.get("store");
		if (!"android".equals(store) && !"amazon".equals(store)) {
			replyError(exchange, 400, "BAD_RESPONSE", "Unknown store: " + store);
			return;
		}

		String oldTicket = query.get("ticket");
		String ticket = newTicket();
		synchronized (this) {
			// Re-registering moves the device's state to its new ticket.
			if (oldTicket != null && _deviceUsers.containsKey(oldTicket)) {
				_deviceUsers.put(ticket, _deviceUsers.remove(oldTicket));
				_deviceReceipts.put(ticket, _deviceReceipts.remove(oldTicket));
				if (_subscribedDevices.remove(oldTicket)) {
					_subscribedDevices.add(ticket);
				}
			}
		}
		replyTicket(exchange, ticket);
	}

	private void signIn(HttpExchange exchange, String ticket, String authToken) throws IOException {
		String emailAddress;
		synchronized (this) {
			emailAddress = authToken == null ? null : _tokens.get(authToken);
		}
		if (emailAddress == null) {
			replyError(exchange, 401, "INVALID_CREDENTIALS", "Unknown sign-in token");
			return;
		}

		String knownTicket = knownTicket(ticket);
		synchronized (this) {
			_deviceUsers.put(knownTicket, emailAddress);
		}
		replyTicket(exchange, knownTicket);
	}

	/**
	 * A Google receipt must hold the store's purchase data of a purchased product; an Amazon
	 * receipt its purchase token and store user, its product being the issue's (issueId, the folio
	 * id the app sends, null for the subscription). Issue receipts entitle the device to the
	 * receipt's product, a subscription receipt to every non-free issue.
	 */
	private void registerReceipt(HttpExchange exchange, Users users, String accountId, String ticket, String issueId) throws Exception {
		boolean isIssue = issueId != null;
		if (!accountId.equals(users.accountId)) {
			replyError(exchange, 404, "NOT_FOUND", "No such account");
			return;
		}

		String receipt = parseForm(readBody(exchange)).get("receipt");
		String signedData = receipt == null ? null : jsonString(receipt, "signedData");
		String productId = null;
		boolean valid;
		if (signedData != null) {
			productId = jsonString(signedData, "productId");
			valid = productId != null && !productId.isEmpty() && "0".equals(jsonNumber(signedData, "purchaseState"));
		} else {
			valid = receipt != null && jsonString(receipt, "purchaseToken") != null && jsonString(receipt, "userId") != null;
			productId = isIssue ? productOfIssue(issueId) : null;
		}
		if (!valid) {
			replyError(exchange, 400, "INVALID_PURCHASE", "Not a valid store receipt");
			return;
		}

		String knownTicket = knownTicket(ticket);
		if (isIssue && productId != null) {
			synchronized (this) {
				Set<String> receipts = _deviceReceipts.get(knownTicket);
				if (receipts == null) {
					receipts = new LinkedHashSet<String>();
					_deviceReceipts.put(knownTicket, receipts);
				}
				receipts.add(productId);
			}
		} else if (!isIssue) {
			synchronized (this) {
				_subscribedDevices.add(knownTicket);
			}
		}
		replyTicket(exchange, knownTicket);
	}

	private void replyEntitlements(HttpExchange exchange, Users users, String ticket, List<String> productIds) throws Exception {
		List<String> subscriptionProducts = nonFreeProducts();
		StringBuilder reply = new StringBuilder("<entitlementsResponse>");
		synchronized (this) {
			String emailAddress = _deviceUsers.get(ticket);
			reply.append(ticketResponse(ticket, emailAddress != null)).append("<entitlements>");

			if (emailAddress != null) {
				for (Entitlement entitlement : users.byEmailAddress.get(emailAddress).entitlements) {
					if (productIds.isEmpty() || productIds.contains(entitlement.productId)) {
						reply.append(entitlementElement(entitlement.productId, entitlement.type, entitlement.subscriberId, entitlement.subscriberType));
					}
				}
			}
			Set<String> receipts = _deviceReceipts.get(ticket);
			if (receipts != null) {
				for (String productId : receipts) {
					if (productIds.isEmpty() || productIds.contains(productId)) {
						reply.append(entitlementElement(productId, RECEIPT_TYPE, "", ""));
					}
				}
			}
			if (_subscribedDevices.contains(ticket)) {
				for (String productId : subscriptionProducts) {
					if (productIds.isEmpty() || productIds.contains(productId)) {
						reply.append(entitlementElement(productId, SUBSCRIPTION_TYPE, "", ""));
					}
				}
			}
		}
		reply.append("</entitlements></entitlementsResponse>");
		send(exchange, 200, reply.toString());
	}

	/**
	 * Whether the device of this ticket may download the product of a non-free issue: its
	 * signed-in user is entitled to it, or the device registered an issue receipt of it or a
	 * subscription receipt.
	 */
	boolean isEntitled(String ticket, String productId) throws Exception {
		Users users = readUsers();
		synchronized (this) {
			if (ticket != null && _subscribedDevices.contains(ticket)) {
				return true;
			}
			String emailAddress = ticket == null ? null : _deviceUsers.get(ticket);
			if (emailAddress != null) {
				for (Entitlement entitlement : users.byEmailAddress.get(emailAddress).entitlements) {
					if (entitlement.productId.equals(productId)) {
						return true;
					}
				}
			}
			Set<String> receipts = ticket == null ? null : _deviceReceipts.get(ticket);
			return receipts != null && receipts.contains(productId);
		}
	}

	/**
	 * The ticket itself when the server knows it; otherwise the device is registered anew.
	 */
	private synchronized String knownTicket(String ticket) {
		return ticket != null && _deviceUsers.containsKey(ticket) ? ticket : newTicket();
	}

	private synchronized String newTicket() {
		String ticket = UUID.randomUUID().toString();
		_deviceUsers.put(ticket, null);
		return ticket;
	}

	private void replyTicket(HttpExchange exchange, String ticket) throws IOException {
		boolean isLoggedIn;
		synchronized (this) {
			isLoggedIn = _deviceUsers.get(ticket) != null;
		}
		send(exchange, 200, ticketResponse(ticket, isLoggedIn));
	}

	private static String ticketResponse(String ticket, boolean isLoggedIn) {
		return "<ticketResponse isLoggedIn=\"" + isLoggedIn + "\" ticket=\"" + escape(ticket) + "\"/>";
	}

	private static String entitlementElement(String productId, String type, String subscriberId, String subscriberType) {
		return "<entitlement productId=\"" + escape(productId) + "\" type=\"" + escape(type)
				+ "\" subscriberId=\"" + escape(subscriberId) + "\" subscriberType=\"" + escape(subscriberType) + "\"/>";
	}

	private static void replyError(HttpExchange exchange, int status, String code, String message) throws IOException {
		boolean temporary = status >= 500;
		send(exchange, status, "<error code=\"" + code + "\" temporary=\"" + temporary + "\" message=\"" + escape(message) + "\"/>");
	}

	private static List<String> readProductIds(String form) {
		List<String> productIds = new ArrayList<String>();
		if (!form.isEmpty()) {
			for (String pair : form.split("&")) {
				if (pair.startsWith("productId=")) {
					productIds.add(decode(pair.substring("productId=".length())));
				}
			}
		}
		return productIds;
	}

	/**
	 * The value of a string member of a flat JSON object, or null.
	 */
	private static String jsonString(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? unescapeJson(matcher.group(1)) : null;
	}

	private static String jsonNumber(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(-?\\d+)").matcher(json);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static String unescapeJson(String value) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(++i);
				if (next == 'u' && i + 4 < value.length()) {
					result.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					result.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
				}
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	private static String childText(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private static class Entitlement {
		String productId;
		String type;
		String subscriberId;
		String subscriberType;
	}

	private static class User {
		String emailAddress;
		String password;
		List<Entitlement> entitlements = new ArrayList<Entitlement>();
	}

	private static class Users {
		String accountId;
		String integratorId;
		Map<String, User> byEmailAddress = new HashMap<String, User>();
	}

	/**
	 * The product of an issue of data/distribution/folios.xml, by its folio id; null if unknown.
	 */
	private String productOfIssue(String folioId) throws Exception {
		NodeList folios = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(_catalogFile).getElementsByTagName("folio");
		for (int i = 0; i < folios.getLength(); i++) {
			if (((Element) folios.item(i)).getAttribute("id").equals(folioId)) {
				return ((Element) folios.item(i)).getAttribute("productId");
			}
		}
		return null;
	}

	/**
	 * The products of the issues of data/distribution/folios.xml that are not free.
	 */
	private List<String> nonFreeProducts() throws Exception {
		List<String> productIds = new ArrayList<String>();
		NodeList folios = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(_catalogFile).getElementsByTagName("folio");
		for (int i = 0; i < folios.getLength(); i++) {
			if (!"true".equals(((Element) folios.item(i)).getAttribute("isFree"))) {
				productIds.add(((Element) folios.item(i)).getAttribute("productId"));
			}
		}
		return productIds;
	}

	/**
	 * Read on every request, so edits to the data file count at once.
	 */
	private Users readUsers() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(_usersFile);
		Element root = document.getDocumentElement();
		Users users = new Users();
		users.accountId = root.getAttribute("accountId");
		users.integratorId = root.getAttribute("integratorId");

		NodeList userElements = root.getElementsByTagName("user");
		for (int i = 0; i < userElements.getLength(); i++) {
			Element userElement = (Element) userElements.item(i);
			User user = new User();
			user.emailAddress = userElement.getAttribute("emailAddress");
			user.password = userElement.getAttribute("password");

			NodeList entitlementElements = userElement.getElementsByTagName("entitlement");
			for (int j = 0; j < entitlementElements.getLength(); j++) {
				Element entitlementElement = (Element) entitlementElements.item(j);
				Entitlement entitlement = new Entitlement();
				entitlement.productId = entitlementElement.getAttribute("productId");
				entitlement.type = entitlementElement.getAttribute("type");
				entitlement.subscriberId = entitlementElement.getAttribute("subscriberId");
				entitlement.subscriberType = entitlementElement.getAttribute("subscriberType");
				user.entitlements.add(entitlement);
			}
			users.byEmailAddress.put(user.emailAddress, user);
		}
		return users;
	}
}
