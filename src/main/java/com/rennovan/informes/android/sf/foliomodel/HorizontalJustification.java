/*
 * Maps the lowercase tokens left, right and center to justification constants and back: toString
 * returns the token and fromString finds the constant whose token matches.
 */
package com.rennovan.informes.android.sf.foliomodel;

//---------------------------------------------------------------------------------------
//	Horizontal justification enumeration.
//---------------------------------------------------------------------------------------

public enum HorizontalJustification {
	LEFT("left"),
	RIGHT("right"),
	CENTER("center");

	private String _name;

	HorizontalJustification(String name) { _name = name; }

	@Override public String toString() { return _name; }

	/**
	 * contentEquals is case-sensitive, so "center" gives CENTER while "Center" or null throws.
	 */
	public static HorizontalJustification fromString(CharSequence browseViewControlType) {
		if (browseViewControlType != null) {
			for (HorizontalJustification value : values()) {
				if (value.toString().contentEquals(browseViewControlType)) {
					return value;
				}
			}
		}
		throw new IllegalArgumentException("Unknown justification value");
	}
}
