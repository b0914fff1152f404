package com.adobe.reader;

/**
 * Stand-in for the PDF engine's loader of its native library (libAdobeReader.so), outside code
 * that no registry serves. The stand-in engine (PageView) renders with Apache PDFBox in Java, so
 * there is no native library to load.
 */
public class JNIInitializer
{
  public static boolean ensureInit(String libraryPath)
  {
    return true;
  }
}
