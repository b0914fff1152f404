package com.adobe.reader;

import android.content.Context;

import com.rennovan.informes.android.sf.image.BitmapPool;

import javax.inject.Inject;

/**
 * Stand-in for the PDF engine's application object, outside code that no registry serves. It is
 * on ApplicationModule's staticInjections list, which gives it the app's BitmapPool, the pool the
 * engine renders pages into.
 */
public class ARApp
{
  @Inject
  static BitmapPool _bitmapPool;

  /**
   * The engine in Java needs no set-up and holds nothing to close.
   */
  public static void init(Context context)
  {
  }

  public static void close()
  {
  }

  public static BitmapPool getBitmapPool()
  {
    return _bitmapPool;
  }
}
