/*
 * Asks the configuration service at a given origin which endpoint URL serves each viewer role, and
 * reads the XML reply into a role-to-URL map. getViewerRoleEndpoints builds the query, opens the
 * connection through HttpUtils, and passes a successful reply's stream to parseViewerRoleResponse.
 * A volatile flag, set only after a parse succeeds, lets other threads see that endpoints were
 * fetched at least once.
 */
package com.rennovan.informes.android.sf.configuration;

import com.rennovan.informes.android.sf.configuration.exceptions.ConfigParserException;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.utils.HttpUtils;
import com.rennovan.informes.android.sf.utils.PullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks the configuration service which endpoints serve the viewer's roles. The reply is
 * <pre>
 * &lt;viewerRoleEndpoints&gt;
 *     &lt;endpoint role="entitlement"&gt;http://host:port/path&lt;/endpoint&gt;
 *     ...
 * &lt;/viewerRoleEndpoints&gt;
 * </pre>
 */
@Singleton
public class ConfigService {

	/**
	 * Appended directly to the origin, so an origin that ends in '/' gives a double slash.
	 */
	static final String VIEWER_ROLE_ENDPOINTS_PATH = "/viewerRoleEndpoints";
	static final String ACCOUNT_ID_PARAM = "accountId";
	static final String INTEGRATOR_ID_PARAM = "integratorId";
	static final String VIEWER_ROLE_ENDPOINTS_TAG = "viewerRoleEndpoints";
	static final String ENDPOINT_TAG = "endpoint";
	static final String ROLE_ATTR = "role";

	/**
	 * Endpoint URLs by role (external_signin, exploded_content, edge, origin, entitlement).
	 */
	public static class ViewerRoleResponse {
		/**
		 * Keys are the role attributes as sent. A role that occurs twice keeps the later URL, and
		 * an endpoint with no role attribute is stored under a null key.
		 */
		public Map<String, String> endpoints = new HashMap<String, String>();
	}

	private HttpUtils _httpUtils;
	/**
	 * Once true it never goes back to false, even when later calls fail.
	 */
	private volatile boolean _hasRetrievedEndpoints = false;

	@Inject
	public ConfigService(HttpUtils httpUtils) {
		_httpUtils = httpUtils;
	}

	/**
	 * True once a call to getViewerRoleEndpoints got a well-formed reply.
	 */
	public boolean hasRetrievedEndpoints() {
		return _hasRetrievedEndpoints;
	}

	/**
	 * Blocks until the service answers. Returns null when there is no connection, the reply is not
	 * successful or cannot be parsed; hasRetrievedEndpoints() then stays as it was.
	 *
	 * @param queryParams further query parameters, or null
	 */
	public ViewerRoleResponse getViewerRoleEndpoints(String origin, String accountId, String integratorId,
			List<NameValuePair> queryParams) {
		// The account and integrator parameters always come first. Extra parameters are appended
		// without removing duplicate names.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair(ACCOUNT_ID_PARAM, accountId));
		parameters.add(new BasicNameValuePair(INTEGRATOR_ID_PARAM, integratorId));
		if (queryParams != null) {
			parameters.addAll(queryParams);
		}

		ViewerRoleResponse response = null;
		HttpURLConnection connection = null;
		try {
			// A null connection means no network, and nothing is requested.
			connection = _httpUtils.createConnection(origin + VIEWER_ROLE_ENDPOINTS_PATH, parameters);
			if (connection != null) {
				connection.connect();
				int responseCode = connection.getResponseCode();
				if (HttpUtils.isHttpSuccessful(responseCode)) {
					response = parseViewerRoleResponse(connection.getInputStream());
					// This is reached only if the parse returned, so a malformed reply leaves the
					// flag as it was.
					_hasRetrievedEndpoints = true;
				} else {
					DpsLog.e(DpsLogCategory.CONFIG, "[Configuration Service] : response code [%d]", responseCode);
				}
			} else {
				DpsLog.e(DpsLogCategory.CONFIG, "[Configuration Service] : no connection available for %s", origin);
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.CONFIG, e, "[Configuration Service] : request failed");
		} catch (ConfigParserException e) {
			DpsLog.e(DpsLogCategory.CONFIG, e, "[Configuration Service] : malformed reply");
		} finally {
			// Every path that got a connection releases it, including parse failures.
			if (connection != null) {
				connection.disconnect();
			}
		}
		// The result is null after any failure. A well-formed reply with no endpoints gives an
		// empty map, not null.
		return response;
	}

	private ViewerRoleResponse parseViewerRoleResponse(InputStream stream) throws ConfigParserException {
		ViewerRoleResponse response = new ViewerRoleResponse();
		try {
			XmlPullParser parser = PullParserFactory.getInstance().buildParser();
			// With a null encoding the parser works out the encoding from the document itself.
			parser.setInput(stream, null);
			// This skips the XML declaration and whitespace to reach the root start tag. Text
			// before the root makes nextTag throw, which becomes a ConfigParserException.
			parser.nextTag();
			if (!VIEWER_ROLE_ENDPOINTS_TAG.equals(parser.getName())) {
				throw new ConfigParserException("Unexpected root element " + parser.getName());
			}
			// nextText leaves the parser on each endpoint's end tag, so the next nextTag gives
			// either the next endpoint or the root's end tag, which ends the loop.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if (!ENDPOINT_TAG.equals(parser.getName())) {
					throw new ConfigParserException("Unexpected element " + parser.getName());
				}
				String role = parser.getAttributeValue(null, ROLE_ATTR);
				// Whitespace around the URL is dropped. A child element inside an endpoint makes
				// nextText throw.
				response.endpoints.put(role, parser.nextText().trim());
			}
		} catch (XmlPullParserException e) {
			// Both failures become one checked type, which the caller logs as a malformed reply.
			throw new ConfigParserException(e);
		} catch (IOException e) {
			throw new ConfigParserException(e);
		} finally {
			try {
				// The reply stream is closed whether parsing succeeded or failed.
				stream.close();
			} catch (IOException e) {
				DpsLog.e(DpsLogCategory.CONFIG, e);
			}
		}
		return response;
	}
}
