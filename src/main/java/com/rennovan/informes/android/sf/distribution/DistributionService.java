package com.rennovan.informes.android.sf.distribution;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.library.operation.exceptions.ManifestRetrievalFailedException;
import com.rennovan.informes.android.sf.library.operation.exceptions.MetadataRetrievalFailedException;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.FolioPart;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.HttpUtils;
import com.rennovan.informes.android.sf.utils.SharedPreferencesFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client of the distribution (fulfillment) server: the folio list, the download checks and the
 * folio manifest and metadata go to Endpoints/FulfillmentOrigin; previews and part archives are
 * fetched from Endpoints/FulfillmentEdge. Replies are read by {@link DistributionXmlParser}.
 *
 * When no AccountId is set (the content viewer), the user signs in to the distribution server
 * itself, which makes this the AuthenticationProvider; its ticket then goes with each request.
 * Otherwise the entitlement service's ticket does.
 */
@Singleton
public class DistributionService implements AuthenticationProvider
{
  protected static final String TICKET_PARAM = "ticket";
  protected static final String ACCOUNT_ID_PARAM = "accountId";
  protected static final String TARGET_DIMENSION_PARAM = "targetDimension";
  protected static final String USERNAME_PARAM = "username";
  protected static final String PASSWORD_PARAM = "password";
  protected static final String NONCE_PARAM = "downloadCompleteNonce";

  private static final String TARGET_DIMENSION_ALL = "all";
  private static final String DISTRIBUTION_PREFS = "DistributionPrefs";
  private static final String DISTRIBUTION_TICKET = "distributionTicket";

  /**
   * The folio list as getFolios() received it. A 304 comes without descriptors; a reply that
   * could not be read keeps its response code with null descriptors.
   */
  public static class GetFoliosResponse
  {
    public List<FolioDescriptor> descriptors = null;
    public int responseCode = 0;
    public boolean ticketIsExpired = false;
    public String lastModified = null;

    @Override
    public String toString()
    {
      return "GetFoliosResponse [responseCode=" + responseCode + ", ticketIsExpired=" + ticketIsExpired
          + ", lastModified=" + lastModified + ", descriptors=" + (descriptors == null ? "null" : String.valueOf(descriptors.size())) + "]";
    }
  }

  @Inject HttpUtils _httpUtils;
  @Inject SettingsService _settingsService;
  @Inject DistributionXmlParser _xmlParser;
  @Inject EntitlementService _entitlementService;

  private final SharedPreferencesFactory _sharedPreferencesFactory;
  private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
  private String _ticket = null;

  @Inject
  public DistributionService(SignalFactory signalFactory, SharedPreferencesFactory sharedPreferencesFactory)
  {
    _sharedPreferencesFactory = sharedPreferencesFactory;
    _authenticationChangedSignal = signalFactory.createSignal();
  }

  /**
   * Asks for the folio list; an unchanged list since lastModified answers 304. Returns null when
   * the server cannot be reached.
   */
  public GetFoliosResponse getFolios(String lastModified, String renditions)
  {
    List<NameValuePair> parameters = createParameters();
    parameters.add(new BasicNameValuePair(TARGET_DIMENSION_PARAM, renditions != null ? renditions : TARGET_DIMENSION_ALL));
    List<Header> headers = new ArrayList<Header>();
    if (!Strings.isNullOrEmpty(lastModified))
    {
      headers.add(new BasicHeader(HttpUtils.HEADER_IF_MODIFIED_SINCE, lastModified));
    }

    HttpURLConnection connection = null;
    GetFoliosResponse response = null;
    try
    {
      connection = _httpUtils.createConnection(getOrigin() + "/folios", parameters, null, headers, null, HttpUtils.GET_METHOD, 0L);
      if (connection != null)
      {
        connection.connect();
        int responseCode = connection.getResponseCode();
        if (HttpUtils.isHttpSuccessful(responseCode))
        {
          try
          {
            response = _xmlParser.parseFoliosResponse(connection.getInputStream());
          }
          catch (DistributionParserException e)
          {
            // Null descriptors with a 2xx code make the library update fail as unknown
            response = new GetFoliosResponse();
          }
          response.lastModified = connection.getHeaderField(HttpUtils.HEADER_LAST_MODIFIED);
        }
        else
        {
          response = new GetFoliosResponse();
        }
        response.responseCode = responseCode;
      }
    }
    catch (IOException e)
    {
      DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to get the folio list");
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
    return response;
  }

  /**
   * Whether the publisher's account may still serve downloads. False when the server refuses or
   * its reply cannot be read.
   *
   * @throws IOException when the server cannot be reached
   */
  public boolean verifyDownloadAllowed() throws IOException
  {
    HttpURLConnection connection = null;
    try
    {
      connection = _httpUtils.createConnection(getOrigin() + "/downloadAllowed", createParameters());
      if (connection != null)
      {
        connection.connect();
        if (HttpUtils.isHttpSuccessful(connection.getResponseCode()))
        {
          return _xmlParser.parseAcceptedResponse(connection.getInputStream());
        }
      }
    }
    catch (DistributionParserException e)
    {
      // logged by the exception
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
    return false;
  }

  /**
   * Asks whether this user may download the folio. The reply carries the nonce that
   * sendDownloadComplete returns, and the folio as the server has it now. Null when refused or on
   * any failure.
   */
  public EntitlementVerificationResponse verifyEntitlement(Folio folio)
  {
    HttpURLConnection connection = null;
    try
    {
      connection = _httpUtils.createConnection(getFolioUrl(folio) + "/entitlement", createParameters(), null, HttpUtils.POST_METHOD);
      if (connection != null)
      {
        connection.connect();
        int responseCode = connection.getResponseCode();
        if (HttpUtils.isHttpSuccessful(responseCode))
        {
          return _xmlParser.parseEntitlementVerificationResponse(connection.getInputStream());
        }
        DpsLog.w(DpsLogCategory.DISTRIBUTION, "Entitlement for %s refused, response code %d", folio.getId(), responseCode);
      }
    }
    catch (IOException e)
    {
      DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to verify the entitlement for %s", folio.getId());
    }
    catch (DistributionParserException e)
    {
      // logged by the exception
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
    return null;
  }

  /**
   * The folio's manifest: the folio with its sections and parts, their versions, sizes and md5.
   */
  public FolioDescriptor retrieveManifest(Folio folio) throws ManifestRetrievalFailedException
  {
    try
    {
      return retrieveFolio(folio, "/manifest");
    }
    catch (IOException e)
    {
      DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to retrieve the manifest of %s", folio.getId());
      throw new ManifestRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE);
    }
    catch (DistributionParserException e)
    {
      throw new ManifestRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR);
    }
    catch (DistributionResponseException e)
    {
      throw new ManifestRetrievalFailedException(e.getErrorCode());
    }
  }

  /**
   * The folio's metadata: the manifest plus the article metadata (titles, authors, orientations).
   */
  public FolioDescriptor retrieveMetadata(Folio folio) throws MetadataRetrievalFailedException
  {
    try
    {
      return retrieveFolio(folio, "/metadata");
    }
    catch (IOException e)
    {
      DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to retrieve the metadata of %s", folio.getId());
      throw new MetadataRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE);
    }
    catch (DistributionParserException e)
    {
      throw new MetadataRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR);
    }
    catch (DistributionResponseException e)
    {
      throw new MetadataRetrievalFailedException(e.getErrorCode());
    }
  }

  /**
   * Tells the server the folio is installed, with the nonce of its entitlement verification.
   * False when the server does not accept it or cannot be reached.
   */
  public boolean sendDownloadComplete(Folio folio, String nonce)
  {
    List<NameValuePair> body = new ArrayList<NameValuePair>();
    body.add(new BasicNameValuePair(NONCE_PARAM, nonce));

    HttpURLConnection connection = null;
    try
    {
      connection = _httpUtils.createConnection(getFolioUrl(folio) + "/downloadComplete", createParameters(), body, HttpUtils.POST_METHOD);
      if (connection != null)
      {
        connection.connect();
        if (HttpUtils.isHttpSuccessful(connection.getResponseCode()))
        {
          return _xmlParser.parseAcceptedResponse(connection.getInputStream());
        }
      }
    }
    catch (IOException e)
    {
      DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to send download complete for %s", folio.getId());
    }
    catch (DistributionParserException e)
    {
      // logged by the exception
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
    return false;
  }

  /**
   * The cover image of the folio in the given orientation. The folio's version is part of the
   * path, so a new version is not served from a cache kept by URL.
   */
  public String getLibraryPreviewURL(Folio folio, Orientation orientation)
  {
    return getEdge() + "/folios/" + folio.getId() + "/previews/" + orientation.name().toLowerCase(Locale.US) + "/" + folio.getCurrentServerVersion();
  }

  /**
   * The zip archive of a folio part at its current server version.
   */
  public String getPartURL(FolioPart<?> part)
  {
    return getEdge() + "/folios/" + part.getSection().getFolio().getId() + "/parts/" + part.getServerId() + "/" + part.getCurrentServerVersion();
  }

  @Override
  public boolean authenticate(String id, String password) throws Exception
  {
    if (Strings.isNullOrEmpty(id) || Strings.isNullOrEmpty(password))
    {
      throw new ViewerException(ViewerExceptionCode.INVALID_CREDENTIALS, "Empty username or password", false);
    }

    List<NameValuePair> body = new ArrayList<NameValuePair>();
    body.add(new BasicNameValuePair(USERNAME_PARAM, id));
    body.add(new BasicNameValuePair(PASSWORD_PARAM, password));

    HttpURLConnection connection = null;
    try
    {
      connection = _httpUtils.createConnection(getOrigin() + "/signIn", null, body, HttpUtils.POST_METHOD);
      if (connection == null)
      {
        throw new ViewerException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No connection to the distribution server", true);
      }
      connection.connect();
      if (!HttpUtils.isHttpSuccessful(connection.getResponseCode()))
      {
        throw new ViewerException(ViewerExceptionCode.INVALID_CREDENTIALS, "Invalid username and/or password", false);
      }
      setTicket(_xmlParser.parseTicketResponse(connection.getInputStream()));
    }
    catch (IOException e)
    {
      throw new ViewerException(ViewerExceptionCode.NETWORK_UNAVAILABLE, e.getMessage(), e, true);
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
    return isAuthenticated();
  }

  @Override
  public boolean isAuthenticated()
  {
    return getTicket() != null;
  }

  @Override
  public Signal<Boolean> getAuthenticationChangedSignal()
  {
    return _authenticationChangedSignal;
  }

  /**
   * Forgets the ticket locally first, then tells the server; a failed request is only logged.
   */
  @Override
  public void logout()
  {
    String ticket = getTicket();
    if (ticket != null)
    {
      setTicket(null);

      List<NameValuePair> parameters = new ArrayList<NameValuePair>();
      parameters.add(new BasicNameValuePair(TICKET_PARAM, ticket));
      HttpURLConnection connection = null;
      try
      {
        connection = _httpUtils.createConnection(getOrigin() + "/signOut", parameters, null, HttpUtils.POST_METHOD);
        if (connection != null)
        {
          connection.connect();
          connection.getResponseCode();
        }
      }
      catch (IOException e)
      {
        DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to sign out from the distribution server");
      }
      finally
      {
        if (connection != null)
        {
          connection.disconnect();
        }
      }
    }
  }

  private synchronized String getTicket()
  {
    if (_ticket == null)
    {
      SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(DISTRIBUTION_PREFS, Context.MODE_PRIVATE);
      _ticket = prefs.getString(DISTRIBUTION_TICKET, null);
    }
    return _ticket;
  }

  private void setTicket(String ticket)
  {
    boolean changed;
    synchronized (this)
    {
      changed = (getTicket() == null) != (ticket == null);
      _ticket = Strings.emptyToNull(ticket);
      SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(DISTRIBUTION_PREFS, Context.MODE_PRIVATE);
      prefs.edit().putString(DISTRIBUTION_TICKET, _ticket).apply();
    }
    if (changed)
    {
      _authenticationChangedSignal.dispatch(_ticket != null);
    }
  }

  /**
   * The account, and the ticket that says who asks: the distribution sign-in in the content
   * viewer, else the entitlement service's device ticket.
   */
  private List<NameValuePair> createParameters()
  {
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    String accountId = _settingsService.getString(SettingsService.ACCOUNT_ID);
    if (!Strings.isNullOrEmpty(accountId))
    {
      parameters.add(new BasicNameValuePair(ACCOUNT_ID_PARAM, accountId));
    }
    String ticket = _settingsService.isAdobeContentViewer() ? getTicket() : _entitlementService.getTicket();
    if (ticket != null)
    {
      parameters.add(new BasicNameValuePair(TICKET_PARAM, ticket));
    }
    return parameters;
  }

  private FolioDescriptor retrieveFolio(Folio folio, String path) throws IOException, DistributionParserException, DistributionResponseException
  {
    HttpURLConnection connection = null;
    try
    {
      connection = _httpUtils.createConnection(getFolioUrl(folio) + path, createParameters());
      if (connection == null)
      {
        throw new IOException("No connection for " + path);
      }
      connection.connect();
      int responseCode = connection.getResponseCode();
      if (!HttpUtils.isHttpSuccessful(responseCode))
      {
        throw new DistributionResponseException(responseCode == HttpURLConnection.HTTP_NOT_FOUND ? ViewerExceptionCode.NOT_FOUND : ViewerExceptionCode.INTERNAL_SERVER_ERROR);
      }
      return _xmlParser.parseFolioResponse(connection.getInputStream());
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
  }

  private String getFolioUrl(Folio folio)
  {
    return getOrigin() + "/folios/" + folio.getId();
  }

  private String getOrigin()
  {
    return _settingsService.getString(SettingsService.FULFILLMENT_ORIGIN);
  }

  private String getEdge()
  {
    return _settingsService.getString(SettingsService.FULFILLMENT_EDGE);
  }

  /**
   * A reply that is neither successful nor readable, with the code the manifest and metadata
   * failures report.
   */
  private static class DistributionResponseException extends Exception
  {
    private static final long serialVersionUID = 1L;
    private final ViewerExceptionCode _errorCode;

    DistributionResponseException(ViewerExceptionCode errorCode)
    {
      super(errorCode.name());
      _errorCode = errorCode;
    }

    ViewerExceptionCode getErrorCode()
    {
      return _errorCode;
    }
  }
}
