/*
 * Opens HttpURLConnection objects from URL strings. A malformed URL or a failure to open is logged
 * under the network category and comes back as null, with no exception thrown.
 */
package com.rennovan.informes.android.sf.net;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class HttpUrlConnectionFactory {
	
	@Inject
	public HttpUrlConnectionFactory() {
	}
	
	/**
	 * Callers must check for null. Opening a connection does not contact the server, so network
	 * errors only surface later, when the returned object is used.
	 */
	public HttpURLConnection createConnection(String url) {
		HttpURLConnection httpConn = null;
		try {
			URL urli = new URL(url);
			httpConn = (HttpURLConnection) urli.openConnection();
		} catch (MalformedURLException e) {
			DpsLog.e(DpsLogCategory.NETWORK, e);
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.NETWORK, e);
		}
		return httpConn;
	}
}
