/*
 * Builds the XML credentials body for a sign-in request and reads the sign-in reply into a
 * DirectEntitlementResponse. createCredentialsPayload escapes both values with the XML content
 * escaper and uses empty strings in place of nulls. parseSignInResponse reads child elements with
 * a pull parser from BaseXmlParser: it takes the result attributes and the auth token text and
 * skips anything else. I/O, XML and number failures are wrapped in
 * DirectEntitlementParserException, and a non-null input stream is closed whether parsing succeeds
 * or fails.
 */
package com.rennovan.informes.android.sf.entitlement;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;
import com.rennovan.informes.android.sf.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class DirectEntitlementParser extends BaseXmlParser
{
  public static final String RESULT_TAG = "result";
  public static final String HTTP_RESPONSE_CODE_ATTR = "httpResponseCode";
  public static final String ERROR_CODE_ATTR = "errorCode";
  public static final String AUTH_TOKEN_TAG = "authToken";
  
  
  @Inject
  DirectEntitlementParser()
  {
  }
  
  public String createCredentialsPayload(String emailAddress, String password) throws DirectEntitlementParserException
  {
    Escaper escaper = XmlEscapers.xmlContentEscaper();
    String payloadFormat = "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>";
    // A null locale means the formatter applies no localization; only %s placeholders are used, so
    // the escaped strings pass through unchanged.
    return String.format(
      (Locale) null,
      payloadFormat,
      escaper.escape(emailAddress == null ? "" : emailAddress),
      escaper.escape(password == null ? "" : password));
  }
  
  public DirectEntitlementResponse parseSignInResponse(InputStream signInResponseStream) throws DirectEntitlementParserException
  {
    DirectEntitlementResponse response = new DirectEntitlementResponse();
    if (signInResponseStream != null)
    {
      try 
      {
        XmlPullParser parser = createParser(signInResponseStream);
        // The loop stops at the first END_TAG returned by next(). It relies on readXmlTextNoFail
        // and skipTag consuming each child element through its own end tag; otherwise a child's
        // closing tag would end the loop early.
        while (parser.next() != XmlPullParser.END_TAG)
        {
          int eventType = parser.getEventType();
          if (eventType != XmlPullParser.START_TAG)
          {
            continue;
          }

          String tag = parser.getName();
          if (tag.equals(RESULT_TAG))
          {
            // A missing or non-numeric httpResponseCode attribute makes parseInt throw
            // NumberFormatException, which is wrapped below; for example, "200" yields 200.
            response.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, HTTP_RESPONSE_CODE_ATTR));
            response.errorCode = parser.getAttributeValue(null, ERROR_CODE_ATTR);
          }
          else if (tag.equals(AUTH_TOKEN_TAG))
          {
            response.token = readXmlTextNoFail(parser);
          }
          else
          {
            skipTag(parser);
          }
        }
      }
      catch (IOException e)
      {
        throw new DirectEntitlementParserException(e);
      }
      catch (XmlPullParserException e)
      {
        throw new DirectEntitlementParserException(e);
      }
      catch (NumberFormatException e)
      {
        throw new DirectEntitlementParserException(e);
      }
      finally
      {
        // Close failures are swallowed so they cannot replace the parse result or the exception
        // already being thrown.
        if (signInResponseStream != null) 
        {
          try
          {
            signInResponseStream.close();
          }
          catch (Exception e) { }
        }
      }
    }
    // A null stream returns a response with defaults: httpResponseCode -1, and a null token and
    // error code.
    return response;
  }
}
