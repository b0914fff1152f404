package com.rennovan.informes.android.sf.instantviewing;

import android.net.Uri;

import com.google.common.io.ByteStreams;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.utils.HttpUtils;
import com.rennovan.informes.android.sf.utils.PullParserFactory;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the exploded-content service (Endpoints/ExplodedContentService), which serves the
 * files of a folio one by one, so an instant-viewable folio can be read before its parts are
 * downloaded. An article's location is asked as {@code <service>/articles/<articleId>/<version>}
 * and answered {@code <contentProviderLocation instantViewable="true|false"
 * folioLocation="<url of the article's Folio.xml>"/>}; a file of a folio is
 * {@code <service>/folios/<folioId>/<path below the folio's root>}.
 */
@Singleton
public class InstantViewingUtils {

	static final String CONTENT_PROVIDER_LOCATION_TAG = "contentProviderLocation";
	static final String INSTANT_VIEWABLE_ATTR = "instantViewable";
	static final String FOLIO_LOCATION_ATTR = "folioLocation";

	private static final String FILE_SCHEME = "file";

	@Inject SettingsService _settingsService;
	@Inject HttpUtils _httpUtils;
	@Inject StreamFactory _streamFactory;
	@Inject LibraryModel _libraryModel;

	@Inject
	public InstantViewingUtils() {
	}

	/**
	 * Asks where the article's content is served. When savePath is given, the article's Folio.xml
	 * is downloaded there as well.
	 *
	 * @throws IOException when the service cannot be reached or its reply cannot be read
	 */
	public ContentProviderLocationReponse downloadManifest(String articleId, String version, String savePath) throws IOException {
		ContentProviderLocationReponse response = new ContentProviderLocationReponse();
		HttpURLConnection connection = _httpUtils.createConnection(getService() + "/articles/" + articleId + "/" + version, null);
		if (connection == null) {
			throw new IOException("No connection to the exploded-content service");
		}
		try {
			connection.connect();
			if (!HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				throw new IOException("Location of article " + articleId + " refused: " + connection.getResponseCode());
			}
			InputStream stream = connection.getInputStream();
			try {
				XmlPullParser parser = PullParserFactory.getInstance().buildParser();
				parser.setInput(stream, null);
				if (parser.nextTag() != XmlPullParser.START_TAG || !CONTENT_PROVIDER_LOCATION_TAG.equals(parser.getName())) {
					throw new IOException("Unexpected reply for the location of article " + articleId);
				}
				response.setInstantViewable(Boolean.parseBoolean(parser.getAttributeValue(null, INSTANT_VIEWABLE_ATTR)));
				String folioLocation = parser.getAttributeValue(null, FOLIO_LOCATION_ATTR);
				if (folioLocation != null) {
					response.setFolioLocation(folioLocation);
				}
			} catch (XmlPullParserException e) {
				throw new IOException(e);
			} finally {
				stream.close();
			}
		} finally {
			connection.disconnect();
		}

		if (savePath != null) {
			if (response.getFolioLocation() == null) {
				throw new IOException("No location for the manifest of article " + articleId);
			}
			if (download(response.getFolioLocation(), new File(savePath)) < 0) {
				throw new IOException("Unable to download the manifest of article " + articleId);
			}
		}
		return response;
	}

	/**
	 * Downloads a file of the folio to its local path below the folio's root.
	 *
	 * @return the bytes written, or -1 when it could not be downloaded
	 */
	public long backgroundDownloadAsset(Folio folio, String path) {
		String relativePath = getPathBelowRoot(folio, path);
		if (relativePath == null) {
			DpsLog.w(DpsLogCategory.INSTANTVIEWING, "Asset %s is not inside folio %s", path, folio.getId());
			return -1;
		}
		return download(getRemoteUrl(folio, relativePath), new File(path));
	}

	/**
	 * A file Uri whose file is not there yet, inside an instant-viewable folio, is answered with the
	 * file's address on the exploded-content service; any other Uri is given back as it is.
	 */
	public Uri getRemoteUriIfNecessary(Uri uri) {
		if (uri != null && FILE_SCHEME.equals(uri.getScheme()) && !new File(uri.getPath()).exists()) {
			for (Folio folio : _libraryModel.getFolios().values()) {
				String relativePath = getPathBelowRoot(folio, uri.getPath());
				if (relativePath != null && folio.isInstantViewable()) {
					return Uri.parse(getRemoteUrl(folio, relativePath));
				}
			}
		}
		return uri;
	}

	private long download(String url, File destination) {
		HttpURLConnection connection = _httpUtils.createConnection(url, null);
		if (connection == null) {
			return -1;
		}
		long bytesWritten = 0;
		try {
			connection.connect();
			if (!HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				DpsLog.w(DpsLogCategory.INSTANTVIEWING, "Download of %s refused: %d", url, connection.getResponseCode());
				return -1;
			}
			File parent = destination.getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
				DpsLog.w(DpsLogCategory.INSTANTVIEWING, "Cannot create %s", parent);
				return -1;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = _streamFactory.createFileOutputStream(destination, false);
			try {
				bytesWritten = ByteStreams.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.INSTANTVIEWING, e, "Download of %s failed", url);
			destination.delete();
			return -1;
		} finally {
			connection.disconnect();
		}
		return bytesWritten;
	}

	/**
	 * The path below the folio's root, with '/' separators, or null when the path is not inside it.
	 */
	private String getPathBelowRoot(Folio folio, String path) {
		File root = folio.getRoot();
		if (root == null || path == null) {
			return null;
		}
		String rootPath = root.getAbsolutePath() + File.separator;
		String absolutePath = new File(path).getAbsolutePath();
		if (!absolutePath.startsWith(rootPath)) {
			return null;
		}
		return absolutePath.substring(rootPath.length()).replace(File.separatorChar, '/');
	}

	private String getRemoteUrl(Folio folio, String relativePath) {
		return getService() + "/folios/" + folio.getId() + "/" + Uri.encode(relativePath, "/");
	}

	private String getService() {
		return _settingsService.getString(SettingsService.EXPLODED_CONTENT_SERVICE);
	}
}
