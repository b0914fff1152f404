/*
 * Hands out XML pull parsers from one lazily created, process-wide instance. buildParser first
 * asks Android's Xml class for a parser. It falls back to the XmlPullParserFactory made in the
 * constructor only when that call throws an AssertionError. Checked parser exceptions are rethrown
 * unchecked.
 */
package com.rennovan.informes.android.sf.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserFactory
{
    private static PullParserFactory _instance = null;

    private XmlPullParserFactory _factory      = null;

    //--------------------------------------------------------------------------

    private PullParserFactory(){
        try
        {
            // A failure here makes getInstance throw RuntimeException, and _instance stays null,
            // so the next call tries again.
            _factory = XmlPullParserFactory.newInstance();
        }
        catch (XmlPullParserException ex)
        {
            throw new RuntimeException( ex );
        }
    }

    //--------------------------------------------------------------------------

    public static synchronized PullParserFactory getInstance()
    {
        // Because the method is synchronized, concurrent first calls still create only one
        // instance.
        if( _instance == null )
        {
            _instance = new PullParserFactory();
        }
        return _instance;
    }

    //--------------------------------------------------------------------------

    public XmlPullParser buildParser()
    {
        try {
            XmlPullParser parser = null;
            try
            {
                parser = Xml.newPullParser();
            }
            catch (java.lang.AssertionError parserError)
            {
                // if we get an assertion, just fall through & load parser below
            }

            // if we didn't get one, create one from the factory
            if ( null == parser ) {
                parser = _factory.newPullParser();
            }

            return parser;
        } catch ( XmlPullParserException ex ) {
            throw new RuntimeException( ex );
        }
    }
}
