/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.rennovan.informes.android.sf.utils;

public class ModificationKey {
}
