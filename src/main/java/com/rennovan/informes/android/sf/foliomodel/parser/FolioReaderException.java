package com.rennovan.informes.android.sf.foliomodel.parser;

/**
 * Thrown by FolioXmlReader when a Folio.xml manifest cannot be read: not XML, the wrong root
 * element, or a required value missing or not in the expected form. The cause, if any, is kept.
 */
public class FolioReaderException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FolioReaderException(String detailMessage)
    {
        super(detailMessage);
    }

    public FolioReaderException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }
}
