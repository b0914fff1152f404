package com.rennovan.informes.android.sf.utils;

/**
 * Validates a {@link ModificationKey}.
 */
public interface KeyValidator {

    /**
     * Implementations decide what counts as valid; callers get only a yes or no.
     */
    boolean validateKey(final ModificationKey modificationKey);

}
