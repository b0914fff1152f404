/*
 * Turns the distribution server's XML replies into response objects and descriptors. Each public
 * parse method calls startRoot with the root tag it expects and reads that root's attributes. It
 * then walks the children with nextChild, handing folio elements to readFolio and any other child
 * to skipTag, and closes the stream in a finally block. readFolio fills a FolioDescriptor from
 * attributes and then from its section, article and part children, using typed readers that turn
 * an absent or empty attribute into null and malformed text into a DistributionParserException. IO
 * and pull-parser failures are wrapped in that same exception, so callers handle one failure type.
 */
package com.rennovan.informes.android.sf.distribution;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.model.vo.DownloadPriority;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;
import com.rennovan.informes.android.sf.model.vo.SectionDescriptor;
import com.rennovan.informes.android.sf.utils.BaseXmlParser;
import com.rennovan.informes.android.sf.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the replies of the distribution server. Elements and attributes carry the names of the
 * descriptor fields they fill: {@code <folios ticketIsExpired>} holds {@code <folio>} elements, a
 * folio holds {@code <section>}, {@code <article>} and {@code <part>} elements (a part is not an
 * article and has no index), an entitlement verification is
 * {@code <entitlement downloadCompleteNonce>} around a folio, and yes/no answers are
 * {@code <result accepted>}. Dates are UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
@Singleton
public class DistributionXmlParser extends BaseXmlParser
{
  public static final String FOLIOS_TAG = "folios";
  public static final String FOLIO_TAG = "folio";
  public static final String SECTION_TAG = "section";
  public static final String ARTICLE_TAG = "article";
  public static final String PART_TAG = "part";
  public static final String ENTITLEMENT_TAG = "entitlement";
  public static final String RESULT_TAG = "result";
  public static final String TICKET_TAG = "ticket";
  public static final String TICKET_IS_EXPIRED_ATTR = "ticketIsExpired";
  public static final String DOWNLOAD_COMPLETE_NONCE_ATTR = "downloadCompleteNonce";
  public static final String ACCEPTED_ATTR = "accepted";
  /**
   * The 'T' and 'Z' are quoted literals, so Z is never read as a zone; readDate sets UTC itself.
   */
  public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

  /**
   * Holds no per-call state, only constants, which lets one shared instance serve every caller.
   */
  @Inject
  public DistributionXmlParser()
  {
  }

  /**
   * Reads a folio list. The descriptors are an empty list, never null, once the root is read.
   */
  public DistributionService.GetFoliosResponse parseFoliosResponse(InputStream stream) throws DistributionParserException
  {
    DistributionService.GetFoliosResponse response = new DistributionService.GetFoliosResponse();
    try
    {
      XmlPullParser parser = startRoot(stream, FOLIOS_TAG);
      // Boolean.parseBoolean gives false for a missing attribute or any text other than "true" in
      // any case, so an absent flag never fails the parse.
      response.ticketIsExpired = Boolean.parseBoolean(parser.getAttributeValue(null, TICKET_IS_EXPIRED_ATTR));
      response.descriptors = new ArrayList<FolioDescriptor>();
      // Each folio child is consumed by readFolio through its end tag, so the next nextChild call
      // lands on the following sibling or on the end of folios.
      while (nextChild(parser))
      {
        if (parser.getName().equals(FOLIO_TAG))
        {
          response.descriptors.add(readFolio(parser));
        }
        else
        {
          skipTag(parser);
        }
      }
    }
    catch (IOException e)
    {
      throw new DistributionParserException(e);
    }
    catch (XmlPullParserException e)
    {
      throw new DistributionParserException(e);
    }
    finally
    {
      // Runs on success and on every exception, so the stream is closed whether or not the reply
      // parsed.
      close(stream);
    }
    return response;
  }

  /**
   * Reads a reply whose root is a single {@code <folio>}, as the manifest and the metadata are.
   */
  public FolioDescriptor parseFolioResponse(InputStream stream) throws DistributionParserException
  {
    try
    {
      // readFolio reads the root's own attributes, because startRoot leaves the parser on the
      // folio start tag.
      return readFolio(startRoot(stream, FOLIO_TAG));
    }
    catch (IOException e)
    {
      throw new DistributionParserException(e);
    }
    catch (XmlPullParserException e)
    {
      throw new DistributionParserException(e);
    }
    finally
    {
      close(stream);
    }
  }

  /**
   * Reads the nonce from the root and the folio from its children. If several folio children
   * appear, the last one read is kept.
   */
  public EntitlementVerificationResponse parseEntitlementVerificationResponse(InputStream stream) throws DistributionParserException
  {
    EntitlementVerificationResponse response = new EntitlementVerificationResponse();
    try
    {
      XmlPullParser parser = startRoot(stream, ENTITLEMENT_TAG);
      response.downloadCompleteNonce = parser.getAttributeValue(null, DOWNLOAD_COMPLETE_NONCE_ATTR);
      while (nextChild(parser))
      {
        if (parser.getName().equals(FOLIO_TAG))
        {
          response.folioDescriptor = readFolio(parser);
        }
        else
        {
          skipTag(parser);
        }
      }
    }
    catch (IOException e)
    {
      throw new DistributionParserException(e);
    }
    catch (XmlPullParserException e)
    {
      throw new DistributionParserException(e);
    }
    finally
    {
      close(stream);
    }

    // The check runs after the finally block, so the stream is already closed when this throws. An
    // empty nonce such as "" fails just like a missing one.
    if (Strings.isNullOrEmpty(response.downloadCompleteNonce) || response.folioDescriptor == null)
    {
      throw new DistributionParserException("Entitlement verification without nonce or folio");
    }
    return response;
  }

  /**
   * Reads {@code <result accepted="true|false"/>}.
   */
  public boolean parseAcceptedResponse(InputStream stream) throws DistributionParserException
  {
    try
    {
      // An absent accepted attribute reads as false, not as an error.
      return Boolean.parseBoolean(startRoot(stream, RESULT_TAG).getAttributeValue(null, ACCEPTED_ATTR));
    }
    catch (IOException e)
    {
      throw new DistributionParserException(e);
    }
    catch (XmlPullParserException e)
    {
      throw new DistributionParserException(e);
    }
    finally
    {
      close(stream);
    }
  }

  /**
   * Reads the {@code <ticket>} text of a sign-in reply.
   */
  public String parseTicketResponse(InputStream stream) throws DistributionParserException
  {
    try
    {
      // Per the XmlPull API, nextText returns "" for an empty ticket element and throws if the
      // root holds child elements.
      return startRoot(stream, TICKET_TAG).nextText();
    }
    catch (IOException e)
    {
      throw new DistributionParserException(e);
    }
    catch (XmlPullParserException e)
    {
      throw new DistributionParserException(e);
    }
    finally
    {
      close(stream);
    }
  }

  /**
   * Moves to the next child element of the current element; false at the current element's end.
   */
  private boolean nextChild(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    // Skips text, comments and other non-tag events. From a start tag, whitespace is passed over
    // until the child's start tag (true) or the current element's end tag (false). The caller must
    // consume every child it gets a true for through that child's end tag; otherwise the next call
    // would descend into the child's own children.
    int eventType = parser.next();
    while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_TAG && eventType != XmlPullParser.END_DOCUMENT)
    {
      eventType = parser.next();
    }
    // END_DOCUMENT also gives false, so a truncated reply ends the loop instead of spinning.
    return eventType == XmlPullParser.START_TAG;
  }

  /**
   * Must be called with the parser on a folio start tag. The attributes are read first, then the
   * child loop runs until nextChild reports the folio's end tag.
   */
  private FolioDescriptor readFolio(XmlPullParser parser) throws XmlPullParserException, IOException, DistributionParserException
  {
    FolioDescriptor fd = new FolioDescriptor();
    fd.id = parser.getAttributeValue(null, "id");
    fd.issueId = parser.getAttributeValue(null, "issueId");
    fd.productId = parser.getAttributeValue(null, "productId");
    // LibraryUpdate unboxes isFree, so an absent value reads as false rather than null
    fd.isFree = Boolean.parseBoolean(parser.getAttributeValue(null, "isFree"));
    fd.magazineTitle = parser.getAttributeValue(null, "magazineTitle");
    fd.folioNumber = parser.getAttributeValue(null, "folioNumber");
    fd.description = parser.getAttributeValue(null, "description");
    fd.issueTitle = parser.getAttributeValue(null, "issueTitle");
    fd.subpath = parser.getAttributeValue(null, "subpath");
    fd.filter = parser.getAttributeValue(null, "filter");
    // Unlike readBoolean, a missing updateOnly becomes false rather than null.
    fd.updateOnly = Boolean.parseBoolean(parser.getAttributeValue(null, "updateOnly"));
    fd.date = readDate(parser, "date");
    fd.coverDate = readDate(parser, "coverDate");
    fd.lastUpdated = readDate(parser, "lastUpdated");
    fd.serverVersion = readInteger(parser, "serverVersion");
    fd.downloadSize = readLong(parser, "downloadSize");
    fd.formatVersion = readVersion(parser, "formatVersion");
    fd.targetViewerVersion = readVersion(parser, "targetViewerVersion");
    fd.orientation = readOrientations(parser, "orientation");
    fd.isRightBinding = readBoolean(parser, "isRightBinding");
    fd.targetDimensions = readTargetDimension(parser, "targetDimensions");
    fd.hasSections = readBoolean(parser, "hasSections");
    fd.landscapePreviewVersion = readInteger(parser, "landscapePreviewVersion");
    fd.portraitPreviewVersion = readInteger(parser, "portraitPreviewVersion");

    while (nextChild(parser))
    {
      String tag = parser.getName();
      if (tag.equals(SECTION_TAG))
      {
        // The section's attributes are read while the parser still stands on its start tag;
        // skipTag afterwards moves past the element.
        SectionDescriptor sd = new SectionDescriptor();
        sd.name = parser.getAttributeValue(null, "name");
        sd.serverVersion = readInteger(parser, "serverVersion");
        fd.sectionDescriptors.add(sd);
        skipTag(parser);
      }
      else if (tag.equals(ARTICLE_TAG) || tag.equals(PART_TAG))
      {
        // article and part share one reader; a part carries no index, so ad.index stays null.
        // readArticle reads attributes only, so skipTag is still needed to leave the element.
        fd.articleDescriptors.add(readArticle(parser));
        skipTag(parser);
      }
      else
      {
        skipTag(parser);
      }
    }
    return fd;
  }

  private ArticleDescriptor readArticle(XmlPullParser parser) throws DistributionParserException
  {
    ArticleDescriptor ad = new ArticleDescriptor();
    ad.id = parser.getAttributeValue(null, "id");
    ad.serverId = parser.getAttributeValue(null, "serverId");
    ad.serverVersion = readInteger(parser, "serverVersion");
    ad.downloadSize = readLong(parser, "downloadSize");
    ad.uncompressedSize = readLong(parser, "uncompressedSize");
    ad.md5 = parser.getAttributeValue(null, "md5");
    ad.section = parser.getAttributeValue(null, "section");
    ad.downloadPriority = DownloadPriority.fromString(parser.getAttributeValue(null, "downloadPriority"));
    ad.index = readInteger(parser, "index");
    ad.orientations = readOrientations(parser, "orientations");
    ad.title = parser.getAttributeValue(null, "title");
    ad.description = parser.getAttributeValue(null, "description");
    ad.author = parser.getAttributeValue(null, "author");
    ad.kicker = parser.getAttributeValue(null, "kicker");
    ad.hasPhoto = readBoolean(parser, "hasPhoto");
    ad.hasVideo = readBoolean(parser, "hasVideo");
    ad.hasAudio = readBoolean(parser, "hasAudio");
    ad.hasSlideshow = readBoolean(parser, "hasSlideshow");
    ad.isAdvertisement = readBoolean(parser, "isAdvertisement");
    ad.hideFromToc = readBoolean(parser, "hideFromToc");
    ad.targetDimensions = readTargetDimension(parser, "targetDimensions");
    ad.formatVersion = readVersion(parser, "formatVersion");
    ad.targetViewerVersion = readVersion(parser, "targetViewerVersion");
    ad.portraitThumbnail = parser.getAttributeValue(null, "portraitThumbnail");
    ad.landscapeThumbnail = parser.getAttributeValue(null, "landscapeThumbnail");
    ad.tocThumbnail = parser.getAttributeValue(null, "tocThumbnail");
    ad.lastUpdated = readDate(parser, "lastUpdated");
    return ad;
  }

  /**
   * "12" gives 12 and "" gives null. "12a", or "3000000000" (beyond int range), makes
   * Integer.valueOf throw, which becomes "serverVersion is not a number: 3000000000".
   */
  private Integer readInteger(XmlPullParser parser, String name) throws DistributionParserException
  {
    String value = parser.getAttributeValue(null, name);
    try
    {
      return Strings.isNullOrEmpty(value) ? null : Integer.valueOf(value);
    }
    catch (NumberFormatException e)
    {
      throw new DistributionParserException(name + " is not a number: " + value, e);
    }
  }

  /**
   * Same rules as readInteger over the long range: absent or empty gives null, and bad or
   * overflowing digits raise a DistributionParserException naming the attribute.
   */
  private Long readLong(XmlPullParser parser, String name) throws DistributionParserException
  {
    String value = parser.getAttributeValue(null, name);
    try
    {
      return Strings.isNullOrEmpty(value) ? null : Long.valueOf(value);
    }
    catch (NumberFormatException e)
    {
      throw new DistributionParserException(name + " is not a number: " + value, e);
    }
  }

  /**
   * Boolean.valueOf is true only for "true" in any case; any other non-empty text such as "yes"
   * gives false, not an error.
   */
  private Boolean readBoolean(XmlPullParser parser, String name)
  {
    String value = parser.getAttributeValue(null, name);
    return Strings.isNullOrEmpty(value) ? null : Boolean.valueOf(value);
  }

  private Version readVersion(XmlPullParser parser, String name)
  {
    String value = parser.getAttributeValue(null, name);
    return Strings.isNullOrEmpty(value) ? null : Version.fromString(value);
  }

  /**
   * An IllegalArgumentException from SupportedOrientations.fromString is rewrapped so the message
   * names the attribute and its text.
   */
  private SupportedOrientations readOrientations(XmlPullParser parser, String name) throws DistributionParserException
  {
    String value = parser.getAttributeValue(null, name);
    try
    {
      return Strings.isNullOrEmpty(value) ? null : SupportedOrientations.fromString(value);
    }
    catch (IllegalArgumentException e)
    {
      throw new DistributionParserException(name + " is not an orientation: " + value, e);
    }
  }

  /**
   * Reads the rendition string that TargetDimension.toString() writes, wide side first: "1024x768".
   */
  private TargetDimension readTargetDimension(XmlPullParser parser, String name) throws DistributionParserException
  {
    String value = parser.getAttributeValue(null, name);
    if (Strings.isNullOrEmpty(value))
    {
      return null;
    }
    // "1024x768" splits into "1024" and "768", giving TargetDimension(1024, 768). "1024" has no
    // second side and throws ArrayIndexOutOfBoundsException, and "1024X768" with a capital X does
    // not split at all. Both end as the rendition error below, since any RuntimeException is
    // caught; a third part, as in "1x2x3", is ignored.
    String[] sides = value.split("x");
    try
    {
      return new TargetDimension(Integer.parseInt(sides[0]), Integer.parseInt(sides[1]));
    }
    catch (RuntimeException e)
    {
      throw new DistributionParserException(name + " is not a rendition: " + value, e);
    }
  }

  private Date readDate(XmlPullParser parser, String name) throws DistributionParserException
  {
    String value = parser.getAttributeValue(null, name);
    if (Strings.isNullOrEmpty(value))
    {
      return null;
    }
    // A new SimpleDateFormat per call, because that class keeps mutable parse state and this
    // parser is one shared instance. Locale.US keeps parsing independent of the device's locale.
    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    // Required because the quoted 'Z' carries no zone; without it the time would be read in the
    // device's default zone.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    try
    {
      return format.parse(value);
    }
    catch (ParseException e)
    {
      throw new DistributionParserException(name + " is not a date: " + value, e);
    }
  }
}
