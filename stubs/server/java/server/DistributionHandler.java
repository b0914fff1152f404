package server;

import static server.Exchanges.decode;
import static server.Exchanges.escape;
import static server.Exchanges.isPost;
import static server.Exchanges.parseForm;
import static server.Exchanges.readBody;
import static server.Exchanges.send;
import static server.Exchanges.sendBytes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the publisher's distribution server, its edge and the exploded-content service
 * (part of the replacement server). The issues are the folio directories of data/folios, in the
 * folio format (a top-level Folio.xml and a directory per part); data/distribution/folios.xml adds
 * what the store knows of each (product id, free or not) and the publisher's download quota. Each
 * part is served as a zip archive of its directory, built the same way every time, so its size and
 * md5 are those the metadata states. Replies are in the format the app's DistributionXmlParser
 * reads: elements and attributes named after the descriptor fields.
 * <ul>
 * <li>GET /distribution/folios: the issue list, 304 when nothing changed since If-Modified-Since.
 * Without an account (the content viewer) the ticket must be one of this server's sign-ins.</li>
 * <li>GET /distribution/downloadAllowed: whether the account's download quota is not used up.</li>
 * <li>POST /distribution/folios/{id}/entitlement: a nonce and the folio, for a free folio or one the
 * asking user is entitled to (data/entitlement/users.xml), with an account the user signed in on
 * the entitlement server or the device's registered receipt; 403 otherwise.</li>
 * <li>GET /distribution/folios/{id}/manifest and /metadata: the folio with its sections and parts,
 * the metadata with the articles' titles and orientations as well.</li>
 * <li>POST /distribution/folios/{id}/downloadComplete: accepts a nonce of that folio once.</li>
 * <li>POST /distribution/signIn, /distribution/signOut: the content viewer's sign-in of a user of
 * users.xml, answered with a ticket.</li>
 * <li>GET /edge/folios/{id}/previews/{portrait|landscape}/{version}: the cover, the first article's
 * thumbnail for that orientation.</li>
 * <li>GET /edge/folios/{id}/parts/{serverId}/{version}: the part's archive; a Range from a byte on
 * answers 206 with the rest.</li>
 * <li>GET /exploded/articles/{serverId}/{version}: where the article's files are served;
 * GET /exploded/folios/{id}/{path}: a file of the folio.</li>
 * </ul>
 */
class DistributionHandler implements HttpHandler {

	private static final Pattern FOLIO_PATH = Pattern.compile("/distribution/folios/([^/]+)/(entitlement|manifest|metadata|downloadComplete)");
	private static final Pattern PREVIEW_PATH = Pattern.compile("/edge/folios/([^/]+)/previews/(portrait|landscape)/(-?\\d+)");
	private static final Pattern PART_PATH = Pattern.compile("/edge/folios/([^/]+)/parts/([^/]+)/(-?\\d+)");
	private static final Pattern ARTICLE_LOCATION_PATH = Pattern.compile("/exploded/articles/([^/]+)/(-?\\d+)");
	private static final Pattern EXPLODED_FILE_PATH = Pattern.compile("/exploded/folios/([^/]+)/(.+)");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME;
	/** Every archive entry gets this time, so an unchanged directory gives the same archive. */
	private static final long ARCHIVE_ENTRY_TIME = 315532800000L;

	private final File _dataDir;
	private final File _foliosDir;
	private final File _catalogFile;
	private final File _usersFile;

	/** The content viewer's signed-in user by ticket. */
	private final Map<String, String> _signIns = new HashMap<String, String>();
	/** The folio id of each nonce handed out and not yet used. */
	private final Map<String, String> _nonces = new HashMap<String, String>();
	private int _completedDownloads = 0;
	/** The archives built so far, by directory, with the state of the files they were built from. */
	private final Map<File, Archive> _archives = new HashMap<File, Archive>();

	/** The entitlement server, which knows the device tickets of the app with an account. */
	private final EntitlementHandler _entitlementHandler;

	DistributionHandler(File dataDir, EntitlementHandler entitlementHandler) {
		_entitlementHandler = entitlementHandler;
		_dataDir = dataDir;
		_foliosDir = new File(dataDir, "folios");
		_catalogFile = new File(dataDir, "distribution/folios.xml");
		_usersFile = new File(dataDir, "entitlement/users.xml");
	}

	/**
	 * Serves the distribution server at /distribution, its edge at /edge and the exploded-content
	 * service at /exploded.
	 */
	void mount(HttpServer httpServer) {
		httpServer.createContext("/distribution", this);
		httpServer.createContext("/edge", this);
		httpServer.createContext("/exploded", this);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
			Matcher matcher;

			if (path.equals("/distribution/folios") && isGet(exchange)) {
				replyFolioList(exchange, query);
			} else if (path.equals("/distribution/downloadAllowed") && isGet(exchange)) {
				Catalog catalog = readCatalog();
				boolean allowed = isKnownAccount(query) && (catalog.downloadQuota < 0 || completedDownloads() < catalog.downloadQuota);
				send(exchange, 200, "<result accepted=\"" + allowed + "\"/>");
			} else if ((matcher = FOLIO_PATH.matcher(path)).matches()) {
				Folio folio = readFolio(matcher.group(1));
				String action = matcher.group(2);
				if (folio == null) {
					send(exchange, 404, "<result accepted=\"false\"/>");
				} else if (action.equals("entitlement") && isPost(exchange)) {
					verifyEntitlement(exchange, query, folio);
				} else if (action.equals("manifest") && isGet(exchange)) {
					send(exchange, 200, folio.toXml(false));
				} else if (action.equals("metadata") && isGet(exchange)) {
					send(exchange, 200, folio.toXml(true));
				} else if (action.equals("downloadComplete") && isPost(exchange)) {
					String nonce = parseForm(readBody(exchange)).get("downloadCompleteNonce");
					boolean accepted;
					synchronized (this) {
						accepted = nonce != null && folio.id.equals(_nonces.remove(nonce));
						if (accepted) {
							_completedDownloads++;
						}
					}
					send(exchange, 200, "<result accepted=\"" + accepted + "\"/>");
				} else {
					exchange.sendResponseHeaders(405, -1);
				}
			} else if (path.equals("/distribution/signIn") && isPost(exchange)) {
				Map<String, String> form = parseForm(readBody(exchange));
				String user = form.get("username");
				if (user != null && form.get("password") != null && form.get("password").equals(readPasswords().get(user))) {
					String ticket = UUID.randomUUID().toString();
					synchronized (this) {
						_signIns.put(ticket, user);
					}
					send(exchange, 200, "<ticket>" + escape(ticket) + "</ticket>");
				} else {
					send(exchange, 401, "<result accepted=\"false\"/>");
				}
			} else if (path.equals("/distribution/signOut") && isPost(exchange)) {
				synchronized (this) {
					_signIns.remove(query.get("ticket"));
				}
				send(exchange, 200, "<result accepted=\"true\"/>");
			} else if ((matcher = PREVIEW_PATH.matcher(path)).matches() && isGet(exchange)) {
				Folio folio = readFolio(matcher.group(1));
				File preview = folio == null ? null : folio.preview(matcher.group(2));
				if (preview == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					sendBytes(exchange, 200, "image/png", Files.readAllBytes(preview.toPath()), null);
				}
			} else if ((matcher = PART_PATH.matcher(path)).matches() && isGet(exchange)) {
				Folio folio = readFolio(matcher.group(1));
				Part part = folio == null ? null : folio.partByServerId(matcher.group(2));
				if (part == null || !matcher.group(3).equals(part.serverVersion)) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					sendArchive(exchange, part.archive());
				}
			} else if ((matcher = ARTICLE_LOCATION_PATH.matcher(path)).matches() && isGet(exchange)) {
				replyArticleLocation(exchange, matcher.group(1), matcher.group(2));
			} else if ((matcher = EXPLODED_FILE_PATH.matcher(path)).matches() && isGet(exchange)) {
				File folioDir = new File(_foliosDir, matcher.group(1));
				File file = new File(folioDir, matcher.group(2));
				if (!file.getCanonicalPath().startsWith(folioDir.getCanonicalPath() + File.separator) || !file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					sendBytes(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()), null);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (Exception ex) {
			send(exchange, 500, "<result accepted=\"false\" message=\"" + escape(ex.toString()) + "\"/>");
		} finally {
			exchange.close();
		}
	}

	private void replyFolioList(HttpExchange exchange, Map<String, String> query) throws Exception {
		if (!isKnownAccount(query)) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		if (query.get("accountId") == null && signedInUser(query.get("ticket")) == null) {
			send(exchange, 200, "<folios ticketIsExpired=\"true\"/>");
			return;
		}

		// Changes are seen to the second, as HTTP dates tell them
		long lastModified = lastModified(_dataDir) / 1000 * 1000;
		String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		if (ifModifiedSince != null) {
			try {
				if (ZonedDateTime.parse(ifModifiedSince, HTTP_DATE).toInstant().toEpochMilli() >= lastModified) {
					exchange.sendResponseHeaders(304, -1);
					return;
				}
			} catch (DateTimeParseException e) {
				// not a date: the whole list is sent
			}
		}

		String renditions = query.get("targetDimension");
		Set<String> wanted = renditions == null || renditions.equals("all") ? null : new HashSet<String>(Arrays.asList(renditions.split(",")));
		StringBuilder reply = new StringBuilder("<folios ticketIsExpired=\"false\">");
		for (String id : readCatalog().folioIds) {
			Folio folio = readFolio(id);
			if (folio != null && (wanted == null || wanted.contains(folio.targetDimensions))) {
				reply.append(folio.toXml(true));
			}
		}
		reply.append("</folios>");
		exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(lastModified).atZone(ZoneOffset.UTC)));
		send(exchange, 200, reply.toString());
	}

	/**
	 * A free folio is granted to anyone; another one to the signed-in user entitled to its product,
	 * or with an account to the device the entitlement server entitles to it.
	 */
	private void verifyEntitlement(HttpExchange exchange, Map<String, String> query, Folio folio) throws Exception {
		boolean granted = folio.isFree;
		if (!granted) {
			String user = signedInUser(query.get("ticket"));
			granted = user != null ? readEntitledProducts(user).contains(folio.productId)
					: query.get("accountId") != null && _entitlementHandler.isEntitled(query.get("ticket"), folio.productId);
		}
		if (!granted) {
			send(exchange, 403, "<result accepted=\"false\"/>");
			return;
		}
		String nonce = UUID.randomUUID().toString();
		synchronized (this) {
			_nonces.put(nonce, folio.id);
		}
		send(exchange, 200, "<entitlement downloadCompleteNonce=\"" + nonce + "\">" + folio.toXml(false) + "</entitlement>");
	}

	private void replyArticleLocation(HttpExchange exchange, String serverId, String version) throws Exception {
		for (String id : readCatalog().folioIds) {
			Folio folio = readFolio(id);
			Part part = folio == null ? null : folio.partByServerId(serverId);
			if (part != null && part.serverVersion.equals(version)) {
				boolean instantViewable = new File(part.dir, "Folio.xml").isFile();
				String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/exploded/folios/" + folio.id + "/" + part.id;
				send(exchange, 200, "<contentProviderLocation instantViewable=\"" + instantViewable + "\" folioLocation=\"" + escape(base + "/Folio.xml") + "\"/>");
				return;
			}
		}
		exchange.sendResponseHeaders(404, -1);
	}

	private void sendArchive(HttpExchange exchange, byte[] archive) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher matcher = range == null ? null : RANGE.matcher(range);
		int start = matcher != null && matcher.matches() ? (int) Math.min(Long.parseLong(matcher.group(1)), Integer.MAX_VALUE) : 0;
		if (start == 0) {
			sendBytes(exchange, 200, "application/zip", archive, null);
		} else if (start >= archive.length) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + archive.length);
			exchange.sendResponseHeaders(416, -1);
		} else {
			sendBytes(exchange, 206, "application/zip", Arrays.copyOfRange(archive, start, archive.length),
					"bytes " + start + "-" + (archive.length - 1) + "/" + archive.length);
		}
	}

	/**
	 * The account must be the publication's; the content viewer asks without one.
	 */
	private boolean isKnownAccount(Map<String, String> query) throws Exception {
		String accountId = query.get("accountId");
		return accountId == null || accountId.equals(readUsersRoot().getAttribute("accountId"));
	}

	private synchronized String signedInUser(String ticket) {
		return ticket == null ? null : _signIns.get(ticket);
	}

	private synchronized int completedDownloads() {
		return _completedDownloads;
	}

	/**
	 * The newest modification time below the directory, the directory itself included.
	 */
	private static long lastModified(File file) {
		long result = file.lastModified();
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				result = Math.max(result, lastModified(child));
			}
		}
		return result;
	}

	private static class Catalog {
		List<String> folioIds = new ArrayList<String>();
		Map<String, Element> entries = new HashMap<String, Element>();
		int downloadQuota = -1;
	}

	/**
	 * Read on every request, like the folios, so edits to the data count at once.
	 */
	private Catalog readCatalog() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(_catalogFile).getDocumentElement();
		Catalog catalog = new Catalog();
		if (!root.getAttribute("downloadQuota").isEmpty()) {
			catalog.downloadQuota = Integer.parseInt(root.getAttribute("downloadQuota"));
		}
		for (Element entry : children(root, "folio")) {
			catalog.folioIds.add(entry.getAttribute("id"));
			catalog.entries.put(entry.getAttribute("id"), entry);
		}
		return catalog;
	}

	private Element readUsersRoot() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(_usersFile).getDocumentElement();
	}

	private Map<String, String> readPasswords() throws Exception {
		Map<String, String> passwords = new HashMap<String, String>();
		for (Element user : children(readUsersRoot(), "user")) {
			passwords.put(user.getAttribute("emailAddress"), user.getAttribute("password"));
		}
		return passwords;
	}

	private Set<String> readEntitledProducts(String emailAddress) throws Exception {
		Set<String> products = new HashSet<String>();
		for (Element user : children(readUsersRoot(), "user")) {
			if (user.getAttribute("emailAddress").equals(emailAddress)) {
				for (Element entitlement : children(user, "entitlement")) {
					products.add(entitlement.getAttribute("productId"));
				}
			}
		}
		return products;
	}

	/**
	 * A folio of the catalog as its directory holds it, or null when there is none.
	 */
	private Folio readFolio(String id) throws Exception {
		Element entry = readCatalog().entries.get(id);
		File dir = new File(_foliosDir, id);
		File manifest = new File(dir, "Folio.xml");
		if (entry == null || !manifest.isFile()) {
			return null;
		}
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest).getDocumentElement();

		Folio folio = new Folio();
		folio.id = id;
		folio.dir = dir;
		folio.productId = entry.getAttribute("productId");
		folio.isFree = Boolean.parseBoolean(entry.getAttribute("isFree"));
		folio.attributes.put("id", id);
		folio.attributes.put("issueId", entry.getAttribute("issueId"));
		folio.attributes.put("productId", folio.productId);
		folio.attributes.put("isFree", String.valueOf(folio.isFree));
		for (String name : new String[] {"orientation", "isRightBinding", "formatVersion", "targetViewerVersion", "serverVersion", "date", "coverDate", "lastUpdated"}) {
			folio.attributes.put(name, root.getAttribute(name));
		}
		for (String name : new String[] {"magazineTitle", "folioNumber", "issueTitle", "description"}) {
			folio.attributes.put(name, childText(root, name));
		}
		Element targetDimensions = children(root, "targetDimensions").get(0);
		folio.targetDimensions = targetDimensions.getAttribute("wideDimension") + "x" + targetDimensions.getAttribute("narrowDimension");
		folio.attributes.put("targetDimensions", folio.targetDimensions);

		for (Element sections : children(root, "sections")) {
			for (Element section : children(sections, "section")) {
				folio.sections.add(new String[] {section.getAttribute("name"), section.getAttribute("serverVersion")});
			}
		}
		int index = 0;
		for (Element articles : children(root, "articles")) {
			for (Element article : children(articles, "article")) {
				folio.parts.add(readPart(folio, article, index++));
			}
		}
		for (Element parts : children(root, "parts")) {
			for (Element part : children(parts, "part")) {
				folio.parts.add(readPart(folio, part, -1));
			}
		}
		return folio;
	}

	private Part readPart(Folio folio, Element element, int index) throws Exception {
		Part part = new Part();
		part.id = element.getAttribute("id");
		part.dir = new File(folio.dir, part.id);
		part.index = index;
		part.serverId = element.getAttribute("serverId").isEmpty() ? part.id : element.getAttribute("serverId");
		part.serverVersion = element.getAttribute("serverVersion");
		for (String name : new String[] {"section", "serverVersion", "downloadPriority", "hasPhoto", "hasVideo", "hasAudio", "hasSlideshow",
				"isAdvertisement", "hideFromToc", "lastUpdated", "portraitThumbnail", "landscapeThumbnail", "tocThumbnail"}) {
			part.attributes.put(name, element.getAttribute(name));
		}
		for (String name : new String[] {"title", "description", "author", "kicker"}) {
			part.texts.put(name, childText(element, name));
		}
		File articleManifest = new File(part.dir, "Folio.xml");
		if (index >= 0 && articleManifest.isFile()) {
			part.attributes.put("orientations", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(articleManifest)
					.getDocumentElement().getAttribute("orientations"));
		}
		return part;
	}

	private class Folio {
		String id;
		File dir;
		String productId;
		boolean isFree;
		String targetDimensions;
		Map<String, String> attributes = new HashMap<String, String>();
		List<String[]> sections = new ArrayList<String[]>();
		List<Part> parts = new ArrayList<Part>();

		Part partByServerId(String serverId) {
			for (Part part : parts) {
				if (part.serverId.equals(serverId)) {
					return part;
				}
			}
			return null;
		}

		/**
		 * The first article's thumbnail for the orientation.
		 */
		File preview(String orientation) {
			for (Part part : parts) {
				if (part.index == 0) {
					String thumbnail = part.attributes.get(orientation + "Thumbnail");
					File file = thumbnail.isEmpty() ? null : new File(part.dir, thumbnail);
					return file != null && file.isFile() ? file : null;
				}
			}
			return null;
		}

		/**
		 * The folio with its sections and parts; with the metadata, the articles' texts too.
		 */
		String toXml(boolean withMetadata) throws IOException {
			long downloadSize = 0;
			StringBuilder children = new StringBuilder();
			for (String[] section : sections) {
				children.append("<section name=\"").append(escape(section[0])).append("\" serverVersion=\"").append(escape(section[1])).append("\"/>");
			}
			for (Part part : parts) {
				Archive archive = archive(part.dir);
				downloadSize += archive.bytes.length;
				children.append(part.toXml(archive, withMetadata));
			}
			attributes.put("downloadSize", String.valueOf(downloadSize));
			attributes.put("hasSections", String.valueOf(!sections.isEmpty()));
			return "<folio" + attributesXml(attributes) + ">" + children + "</folio>";
		}
	}

	private class Part {
		String id;
		String serverId;
		String serverVersion;
		File dir;
		/** The position among the articles; -1 for a part that is not an article. */
		int index;
		Map<String, String> attributes = new HashMap<String, String>();
		Map<String, String> texts = new HashMap<String, String>();

		byte[] archive() throws IOException {
			return DistributionHandler.this.archive(dir).bytes;
		}

		String toXml(Archive archive, boolean withMetadata) {
			Map<String, String> values = new HashMap<String, String>(attributes);
			values.put("id", id);
			values.put("serverId", serverId);
			values.put("downloadSize", String.valueOf(archive.bytes.length));
			values.put("uncompressedSize", String.valueOf(archive.uncompressedSize));
			values.put("md5", archive.md5);
			if (index >= 0) {
				values.put("index", String.valueOf(index));
			}
			if (withMetadata) {
				values.putAll(texts);
			}
			return "<" + (index >= 0 ? "article" : "part") + attributesXml(values) + "/>";
		}
	}

	private static class Archive {
		String state;
		byte[] bytes;
		String md5;
		long uncompressedSize;
	}

	/**
	 * The zip archive of a part's directory: its files in path order, every entry with the same
	 * time. Built again only when the files changed.
	 */
	private synchronized Archive archive(File dir) throws IOException {
		List<File> files = new ArrayList<File>();
		listFiles(dir, files);
		StringBuilder state = new StringBuilder();
		for (File file : files) {
			state.append(file.getPath()).append(':').append(file.length()).append(':').append(file.lastModified()).append('\n');
		}

		Archive archive = _archives.get(dir);
		if (archive != null && archive.state.equals(state.toString())) {
			return archive;
		}

		archive = new Archive();
		archive.state = state.toString();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			String dirPath = dir.getPath() + File.separator;
			for (File file : files) {
				ZipEntry entry = new ZipEntry(file.getPath().substring(dirPath.length()).replace(File.separatorChar, '/'));
				entry.setTime(ARCHIVE_ENTRY_TIME);
				zip.putNextEntry(entry);
				byte[] content = Files.readAllBytes(file.toPath());
				zip.write(content);
				zip.closeEntry();
				archive.uncompressedSize += content.length;
			}
		}
		archive.bytes = bytes.toByteArray();
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(archive.bytes)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			archive.md5 = hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		_archives.put(dir, archive);
		return archive;
	}

	private static void listFiles(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					listFiles(child, files);
				} else {
					files.add(child);
				}
			}
		}
	}

	private static String attributesXml(Map<String, String> values) {
		StringBuilder xml = new StringBuilder();
		for (Map.Entry<String, String> value : values.entrySet()) {
			if (value.getValue() != null && !value.getValue().isEmpty()) {
				xml.append(' ').append(value.getKey()).append("=\"").append(escape(value.getValue())).append('"');
			}
		}
		return xml.toString();
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
				result.add((Element) node);
			}
		}
		return result;
	}

	private static String childText(Element parent, String tag) {
		List<Element> elements = children(parent, tag);
		return elements.isEmpty() ? null : elements.get(0).getTextContent().trim();
	}

	private static boolean isGet(HttpExchange exchange) {
		return exchange.getRequestMethod().equals("GET");
	}
}
