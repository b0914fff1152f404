package com.adobe.reader;

/**
 * Stand-in for the PDF engine's document view manager, outside code that no registry serves. Only
 * its type is used: PdfLibrary.trimCache takes one, and the app passes null (all documents).
 */
public class ARDocViewManager
{
}
