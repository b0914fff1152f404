package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK's position in the list of receipts (package
 * com.amazon.inapp.purchasing), which no package registry serves.
 */
public final class Offset {
    public static final Offset BEGINNING = new Offset();

    private Offset() {
    }
}
