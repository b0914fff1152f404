/*
 * Signs in to the direct entitlement server with an email address and password and returns the
 * parsed reply. getToken builds an XML credentials body through DirectEntitlementParser and adds
 * app id, app version and device id as request parameters. It POSTs to the configured endpoint
 * plus /SignInWithCredentials and passes a successful body back to the parser. Paths that fail
 * without throwing return either a default DirectEntitlementResponse or one with only the HTTP
 * status set; parser and connection exceptions reach the caller.
 */
package com.rennovan.informes.android.sf.entitlement;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.HttpUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class DirectEntitlementService
{
  protected static final String UUID_PARAM = "uuid";
  protected static final String APP_ID_PARAM = "appId";
  protected static final String APP_VERSION_PARAM = "appVersion";
	
  private HttpUtils _httpUtils;
  private SettingsService _settingsService;
  private DeviceUtils _deviceUtils;
  private DirectEntitlementParser _xmlParser;
  
  @Inject
  public DirectEntitlementService(SignalFactory signalFactory,
      HttpUtils httpUtils,
      SettingsService settingsService,
      DeviceUtils deviceUtils,
      DirectEntitlementParser xmlParser)
  {
    _httpUtils = httpUtils;
    _settingsService = settingsService;
    _deviceUtils = deviceUtils;
    _xmlParser = xmlParser;
  }
  
  public DirectEntitlementResponse getToken(String emailAddress, String password) throws Exception
  {
    DirectEntitlementResponse response = new DirectEntitlementResponse();
    // A null or empty email or password skips the network call entirely and returns the default
    // response, with httpResponseCode -1.
    if (!Strings.isNullOrEmpty(emailAddress) && !Strings.isNullOrEmpty(password))
    {
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      String payload = _xmlParser.createCredentialsPayload(emailAddress, password);
      params.add(new BasicNameValuePair(APP_ID_PARAM, _deviceUtils.getApplicationId()));
      params.add(new BasicNameValuePair(APP_VERSION_PARAM, _deviceUtils.getMarketingVersion()));
      params.add(new BasicNameValuePair(UUID_PARAM, _deviceUtils.getDeviceId()));
      
      HttpURLConnection connection = null;
      try
      {
        // The setting holds the base URL, and /SignInWithCredentials is appended to it below.
        String endpoint = _settingsService.getString("Endpoints/DirectEntitlement");
        if (!Strings.isNullOrEmpty(endpoint))
        {
          List<Header> headers = new ArrayList<Header>();
          headers.add(new BasicHeader("Accept", "application/xml"));
          connection = _httpUtils.createConnection(
            endpoint + "/SignInWithCredentials",
            params,
            payload,
            headers,
            "application/xml",
            "POST",
            0L);
          if (connection != null)
          {
            connection.connect();
            int responseCode = connection.getResponseCode();
            // On success the response is replaced by the parser's result, so httpResponseCode then
            // comes from the XML result element, not from the HTTP status.
            if (HttpUtils.isHttpSuccessful(responseCode))
            {
              response = _xmlParser.parseSignInResponse(connection.getInputStream());
            }
            else
            {
              // A non-success status, for example 401, is recorded so callers can tell a server
              // rejection from the -1 that means no attempt was made.
              response.httpResponseCode = responseCode;
              DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", responseCode);
            }
          }
          else
          {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "no connection available for host: %s" , endpoint);
          }
        }
        else
        {
          DpsLog.e(DpsLogCategory.ENTITLEMENT, "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted.");
        }
      }
      finally
      {
        // Disconnect runs even when connect, getResponseCode or parsing throws, so the connection
        // is released before the exception propagates.
        if (connection != null)
        {
          connection.disconnect();
        }
      }
      
      // Guards against the parser returning null, so a call that completes without throwing
      // returns a non-null response.
      if (response == null)
      {
        response = new DirectEntitlementResponse();
      }
    }
    else
    {
      DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
    }
    
    return response;
  }
	
}
