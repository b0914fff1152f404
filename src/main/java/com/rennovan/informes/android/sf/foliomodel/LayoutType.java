package com.rennovan.informes.android.sf.foliomodel;

/**
 * Enumeration of layout types for a given container's children, either vertical or horizontal.
 */
public enum LayoutType {
	VERTICAL("vertical"),
	HORIZONTAL("horizontal");

	private String _name;

	LayoutType(String name) { _name = name; }

	@Override public String toString() { return _name; }

	/**
	 * Unlike HorizontalJustification, matching ignores case, so "Vertical" works. Null or unknown
	 * values throw IllegalArgumentException.
	 */
	public static LayoutType fromString(String supportedOrientations) {
		if (supportedOrientations != null) {
			for (LayoutType value : values()) {
				if (supportedOrientations.equalsIgnoreCase(value.toString())) {
					return value;
				}
			}
		}
		throw new IllegalArgumentException("Unknown layout");
	}
}
