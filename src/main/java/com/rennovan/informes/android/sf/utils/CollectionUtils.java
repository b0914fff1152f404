package com.rennovan.informes.android.sf.utils;

import android.util.SparseArray;

import java.util.LinkedHashSet;
import java.util.Set;

public class CollectionUtils
{
    /**
     * The values of a sparse array, in key order, as a new set the caller may change.
     */
    public static <T> Set<T> sparseArrayToSet(SparseArray<T> sparseArray)
    {
        final Set<T> result = new LinkedHashSet<T>();
        for (int i = 0; i < sparseArray.size(); i++)
        {
            result.add(sparseArray.valueAt(i));
        }
        return result;
    }
}
