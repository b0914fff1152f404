package com.rennovan.informes.android.sf.utils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpers shared by the pull parsers of service responses.
 */
public class BaseXmlParser
{
    /**
     * A parser over the stream, positioned before the document's first element.
     */
    protected XmlPullParser createParser(InputStream inputStream) throws XmlPullParserException
    {
        final XmlPullParser parser = PullParserFactory.getInstance().buildParser();
        parser.setInput(inputStream, null);
        return parser;
    }

    /**
     * A parser over the stream, on the start tag of the document's root element, which must be
     * the expected one.
     */
    protected XmlPullParser startRoot(InputStream inputStream, String rootTag) throws XmlPullParserException, IOException
    {
        final XmlPullParser parser = createParser(inputStream);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.START_TAG)
        {
            if (eventType == XmlPullParser.END_DOCUMENT)
            {
                throw new XmlPullParserException("Empty reply, expected <" + rootTag + ">");
            }
            eventType = parser.next();
        }
        if (!rootTag.equals(parser.getName()))
        {
            throw new XmlPullParserException("Unexpected reply <" + parser.getName() + ">, expected <" + rootTag + ">");
        }
        return parser;
    }

    /**
     * Closes the stream, if any, ignoring a failure to close it.
     */
    protected static void close(InputStream stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException e) { }
        }
    }

    /**
     * Reads the text of the element whose start tag the parser is on and leaves the parser on its
     * end tag. An empty element gives "", and the text of nested elements is skipped rather than
     * failing.
     */
    protected String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        final StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0)
        {
            switch (parser.next())
            {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.TEXT:
                    if (depth == 1)
                    {
                        text.append(parser.getText());
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Document ended inside an element", parser, null);
                default:
                    break;
            }
        }
        return text.toString();
    }

    /**
     * Skips the element whose start tag the parser is on, children included, and leaves the
     * parser on its end tag.
     */
    protected void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        if (parser.getEventType() != XmlPullParser.START_TAG)
        {
            throw new IllegalStateException("The parser is not on a start tag");
        }
        int depth = 1;
        while (depth > 0)
        {
            switch (parser.next())
            {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Document ended inside an element", parser, null);
                default:
                    break;
            }
        }
    }
}
