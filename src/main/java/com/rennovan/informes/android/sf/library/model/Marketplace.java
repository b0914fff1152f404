/*
 * Fixed set of four marketplace constants, one named NONE; no behavior.
 */
package com.rennovan.informes.android.sf.library.model;

public enum Marketplace {
    AMAZON,
    GOOGLE,
    SAMSUNG,
    NONE,
}
