package com.rennovan.informes.android.sf.foliomodel;

//---------------------------------------------------------------------------------------
//	Enumeration of document's supported orientations
//---------------------------------------------------------------------------------------

public enum SupportedOrientations {
	NONE("never"),
	BOTH("always"),
	LANDSCAPE_ONLY("landscape"),
	PORTRAIT_ONLY("portrait");

	private String _name;

	SupportedOrientations(String name) { _name = name; }

	@Override public String toString() { return _name; }

	/**
	 * Matching ignores case and uses the document words, which differ from the constant names:
	 * "never" gives NONE and "always" gives BOTH.
	 */
	public static SupportedOrientations fromString(String supportedOrientations) {
		if (supportedOrientations != null) {
			for (SupportedOrientations value : values()) {
				if (supportedOrientations.equalsIgnoreCase(value.toString())) {
					return value;
				}
			}
		}
		throw new IllegalArgumentException("Unknown orientation");
	}

	/**
	 * Intersects two orientation sets, treating null as NONE, and argument order does not matter.
	 * For example, BOTH with PORTRAIT_ONLY gives PORTRAIT_ONLY, while LANDSCAPE_ONLY with
	 * PORTRAIT_ONLY gives NONE.
	 */
	public static SupportedOrientations lowestCommonSupportedOrientation(SupportedOrientations o1, SupportedOrientations o2) {
		final SupportedOrientations result;

		// If either orientation is NONE, the result has no supported orientations.
		if ((o1 == null) || (o1 == NONE) || (o2 == null) || (o2 == NONE)) {
			result = NONE;
		}

		// If one orientation is BOTH, the lowest common orientation is the other
		// orientation.
		else if (o1 == BOTH) {
			result = o2;
		} else if (o2 == BOTH) {
			result = o1;
		}

		// If they aren't both the same supported orientation, then return the NONE
		// result.
		else if (o1 == o2) {
			result = o1;	// only one value needs to be tested
		} else {
			result = NONE;
		}

		return result;
	}
}
