package com.rennovan.informes.android.sf.foliomodel;

import java.io.Serializable;

/**
 * A width and height in pixels.
 */
public class Dimension implements Serializable {

	private static final long serialVersionUID = 1L;

	public int width;

	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * True when the dimension has no area, so nothing can be scaled to or from it.
	 */
	public boolean isNull() {
		return width == 0 || height == 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Dimension)) {
			return false;
		}
		Dimension other = (Dimension) o;
		return width == other.width && height == other.height;
	}

	@Override
	public int hashCode() {
		return 31 * width + height;
	}
}
