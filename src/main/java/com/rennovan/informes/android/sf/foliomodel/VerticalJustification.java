/*
 * Maps the vertical justification words used in the manifests to enum constants and back: toString
 * gives a constant's word, and fromString finds the constant whose word matches.
 */
package com.rennovan.informes.android.sf.foliomodel;

//---------------------------------------------------------------------------------------
//	Vertical justification enumeration.
//---------------------------------------------------------------------------------------

public enum VerticalJustification {
	TOP("top"),
	BOTTOM("bottom"),
	CENTER("center");

	private String _name;

	VerticalJustification(String name) { _name = name; }

	@Override public String toString() { return _name; }

	/**
	 * Exact, case-sensitive match like HorizontalJustification. Null or any unknown value throws
	 * IllegalArgumentException.
	 */
	public static VerticalJustification fromString(CharSequence verticalJustification) {
		if (verticalJustification != null) {
			for (VerticalJustification value : values()) {
				// contentEquals compares against any CharSequence, such as a String or a
				// StringBuilder, without first turning it into a String.
				if (value.toString().contentEquals(verticalJustification)) {
					return value;
				}
			}
		}
		throw new IllegalArgumentException("Unknown justification value");
	}
}
