package com.rennovan.informes.android.sf.utils;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.net.HttpUrlConnectionFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

@Singleton
public class HttpUtils {

    public static final String GET_METHOD = "GET";
    public static final String POST_METHOD = "POST";
    public static final String QUERY_DELIMITER = "?";

    /**
     * Both timeouts are in milliseconds: 10 s to connect, 60 s between reads.
     */
    protected static final int DEFAULT_CONNECT_TIMEOUT = 10000;
    protected static final int DEFAULT_READ_TIMEOUT = 60000;

    public static final String CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_XML = "application/xml";
    public static final String HEADER_LAST_MODIFIED = "Last-Modified";
    public static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_ACCEPT = "Accept";
    private static final String DEFAULT_CONTENT_TYPE = CONTENT_TYPE_URL_ENCODED;

    @Inject
    HttpUrlConnectionFactory _httpFactory;

    @Inject
    public HttpUtils() {
        // Do nothing.
    }

    public static boolean isHttpSuccessful(final int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

    public static boolean isHttpError(final int responseCode) {
        // 1xx and 3xx codes are neither success nor error under these two checks.
        return responseCode >= 400 && responseCode < 600;
    }

    public static boolean canSupportRange(final int responseCode) {
        // Only 206 Partial Content shows the server honoured the Range header that every
        // connection sends.
        return responseCode == 206;
    }

    /**
     * Creates an HTTP connection for the URL provided using a GET method and a given set of
     * parameters.
     *
     * @param url    base url to create a connection for
     * @param params query string parameters
     * @return the created HTTP connection (null if unable to connect)
     */
    public HttpURLConnection createConnection(final String url,
                                               final List<NameValuePair> params) {
        return createConnection(url, null, params, GET_METHOD);
    }

    /**
     * Creates an HTTP connection for the URL provided using the method, query parameters, and
     * post parameters passed in.
     *
     * @param url            base url
     * @param queryParams    query string parameters added to url
     * @param postParams     post parameters made available in the request body
     * @param method         HTTP method (ex GET/POST)
     * @return the created HTTP connection (null if unable to connect)
     */
    public HttpURLConnection createConnection(final String url,
                                               final List<NameValuePair> queryParams,
                                               final List<NameValuePair> postParams,
                                               final String method) {
        // A range start of 0 sends "bytes=0-", which asks for the whole resource.
        return createConnection(url, queryParams, postParams, method, 0L);
    }

    /**
     * Creates an HTTP connection for the URL provided using the method, query parameters, and
     * post parameters passed in.
     *
     * @param url        base url
     * @param queryParams    query string parameters added to url
     * @param postParams postparameters made available in the request body
     * @param method     HTTP method (ex GET/POST)
     * @param rangeStart the start byte to download
     * @return the created HTTP connection (null if unable to connect)
     */
    public HttpURLConnection createConnection(final String url,
                                               final List<NameValuePair> queryParams,
                                               final List<NameValuePair> postParams,
                                               final String method, final long rangeStart) {

        HttpURLConnection conn;
        // For POST, or when there are no post parameters, the post parameters become the body
        // string; otherwise they move into the query string.
        if (method.equals(POST_METHOD) || postParams == null || postParams.isEmpty()) {
            conn = createConnection(url, queryParams, encodeUrlParameters(postParams), method,
                    rangeStart);
        } else {
            //TODO: this piece of code will fail currently if there is already a query string
            // present in the url.  Have to figure out if we want to send repeated query key-value
            //pairs or combine the all of the values and append to a single query string.

            final List<NameValuePair> allParams = new ArrayList<>();
            allParams.addAll(postParams);
            if (queryParams != null) {
                allParams.addAll(queryParams);
            }
            // Post parameters come before query parameters, and the empty body string means
            // nothing is written.
            conn = createConnection(url, allParams, "", method, rangeStart);
        }

        return conn;
    }

    /**
     * Creates an HTTP connection for the URL provided using the query string and post body string
     * passed in.
     *
     * @param url        base url
     * @param queryString query string added to the url
     * @param postString post string used as the request body
     * @param method     HTTP method (ex GET/POST)
     * @param rangeStart the start byte to download
     * @return the created HTTP connection (null if unable to connect)
     */
    public HttpURLConnection createConnection(final String url,
                                               final List<NameValuePair> queryString,
                                               final String postString,
                                               final String method, final long rangeStart) {
        return createConnection(url, queryString, postString, null, CONTENT_TYPE_URL_ENCODED, method,
                rangeStart);
    }

    /**
     * Creates an HTTP connection for the URL provided using the query string, post body string,
     * extra headers, content type, method, and range start passed in.
     *
     * @param url         base url
     * @param queryString query string added to the url
     * @param postString  post string used in the body of the HTTP request if it exists.
     * @param headers     http request headers for the request.
     * @param contentType HTTP content type
     * @param method      HTTP method (ex GET/POST)
     * @param rangeStart  the start byte to download
     * @return the created HTTP connection (null if unable to connect)
     */
    public HttpURLConnection createConnection(final String url,
                                               final List<NameValuePair> queryString,
                                               final String postString,
                                               final List<Header> headers,
                                               final String contentType,
                                               final String method, final long rangeStart) {
        DpsLog.v(DpsLogCategory.NETWORK, "URL connect: %s", url);

        // set query string
        final String queryStringFormatted = encodeUrlParameters(queryString);
        final String queryStringSuffix = (queryStringFormatted == null || queryStringFormatted
                .isEmpty()) ? "" : QUERY_DELIMITER + queryStringFormatted;

        final String formattedUrl = url + queryStringSuffix;

        // The factory may return null, in which case null is returned without any setup.
        final HttpURLConnection urlConnection = _httpFactory.createConnection(formattedUrl);
        OutputStream os = null;
        if (urlConnection != null) {
            try {
                // set connection timeouts
                urlConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
                urlConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);

                // set request method
                urlConnection.setRequestMethod(method);

                // request byte range
                urlConnection.addRequestProperty("Range", "bytes=" + rangeStart + "-");

                // set headers included in the request
                if (headers != null) {
                    for (final Header requestHeader : headers) {
                        // addRequestProperty appends, so a caller header named Range adds a second
                        // value rather than replacing it.
                        urlConnection.addRequestProperty(requestHeader.getName(), requestHeader.getValue());
                    }
                }

                // set post parameters (if they exist)
                if (!Strings.isNullOrEmpty(postString)) {
                    // if we do not specify content type, servers assume url content-type
                    String chosenContentType;
                    if (Strings.isNullOrEmpty(contentType)) {
                        chosenContentType = DEFAULT_CONTENT_TYPE;
                    } else {
                        chosenContentType = contentType;
                    }
                    // All request properties must be set before getOutputStream() below, which
                    // opens the connection.
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty(HEADER_CONTENT_TYPE, chosenContentType);
                    // The length is taken from the same getBytes() call used for writing, so
                    // header and body agree in byte count.
                    urlConnection.setRequestProperty(HEADER_CONTENT_LENGTH, ""
                            + Integer.toString(postString.getBytes().length));

                    os = urlConnection.getOutputStream();
                    os.write(postString.getBytes());
                    os.flush();
                }

            } catch (final IOException e) {
                // On IOException the connection is still returned, possibly only partly
                // configured.
                DpsLog.e(DpsLogCategory.DISTRIBUTION, e);

                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e1) {
                    DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
                }
            }
        }
        return urlConnection;
    }

    /**
     * Helper method to concatenate any given string name/value url parameter pairs to a properly
     * formatted URL parameter string.
     *
     * @param urlParameters the url parameters to format
     * @return formatted url parameter string
     */
    public String encodeUrlParameters(final List<NameValuePair> urlParameters) {
        // A null list gives an empty string; values are encoded as UTF-8.
        return urlParameters != null ? URLEncodedUtils.format(urlParameters, "utf-8") : "";
    }

}
