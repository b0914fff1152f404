package com.rennovan.informes.android.sf.foliomodel;

import java.io.Serializable;

/**
 * The dimensions content was made for, independent of orientation: the wide side and the narrow
 * side in pixels. In portrait the narrow side is the width; in landscape the wide side is.
 */
public class TargetDimension implements Serializable {

	private static final long serialVersionUID = 1L;

	public int wideDimension;

	public int narrowDimension;

	public TargetDimension(int wideDimension, int narrowDimension) {
		this.wideDimension = wideDimension;
		this.narrowDimension = narrowDimension;
	}

	/**
	 * The rendition as the servers name it, wide side first: "1024x768".
	 */
	@Override
	public String toString() {
		return wideDimension + "x" + narrowDimension;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TargetDimension)) {
			return false;
		}
		TargetDimension other = (TargetDimension) o;
		return wideDimension == other.wideDimension && narrowDimension == other.narrowDimension;
	}

	@Override
	public int hashCode() {
		return 31 * wideDimension + narrowDimension;
	}
}
