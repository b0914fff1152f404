/*
 * Maps the tokens isomorphic, anisomorphic and none to scaling constants; toString gives the token
 * and fromString parses it back.
 */
package com.rennovan.informes.android.sf.foliomodel;

//---------------------------------------------------------------------------------------
//	Scaling behavior enumeration. Scaling behavior for an image overlay's asset.
//---------------------------------------------------------------------------------------

public enum ScalingBehavior {
	ISOMORPHIC("isomorphic"),
	ANISOMORPHIC("anisomorphic"),
	NONE("none");

	private String _name;

	ScalingBehavior(String name) { _name = name; }

	@Override public String toString() { return _name; }

	/**
	 * Because NONE is a real constant, "none" parses; only null or unmatched text throws, and
	 * "ISOMORPHIC" fails since matching is case-sensitive.
	 */
	public static ScalingBehavior fromString(CharSequence value) {
		if (value != null) {
			for (ScalingBehavior scalingValue : values()) {
				if (scalingValue.toString().contentEquals(value)) {
					return scalingValue;
				}
			}
		}
		throw new IllegalArgumentException("Unknown scaling behavior");
	}
}
