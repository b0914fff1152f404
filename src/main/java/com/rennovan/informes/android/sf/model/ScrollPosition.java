package com.rennovan.informes.android.sf.model;

import java.io.Serializable;

/**
 * A scroll position within a folio (over articles) or an article (over tiles or pages): the pixel
 * offset, the first and last visible indices and the focused index. Positions are stored with
 * their folio or article (serialized), so they are values: two positions are equal when their
 * offset and indices are equal. The options only tell listeners of a change how to react to it.
 */
public class ScrollPosition implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The start of a folio or article.
	 */
	public static final ScrollPosition BEGINNING = new ScrollPosition(0, 0, 0, 0);

	/**
	 * How the content lifecycle reacts to a change to this position.
	 */
	public enum ScrollPositionOptions {
		/** Update the lifecycle only when the relevant index window changed. */
		NONE,
		/** Always update the lifecycle. */
		FORCE_LIFECYCLE_UPDATE,
		/** Never update the lifecycle. */
		PROHIBIT_LIFECYCLE_UPDATE
	}

	private final int _pixelOffset;
	private final int _firstIndex;
	private final int _lastIndex;
	private final int _focusIndex;
	private ScrollPositionOptions _options = ScrollPositionOptions.NONE;

	public ScrollPosition(int pixelOffset, int firstIndex, int lastIndex, int focusIndex) {
		_pixelOffset = pixelOffset;
		_firstIndex = firstIndex;
		_lastIndex = lastIndex;
		_focusIndex = focusIndex;
	}

	public int getPixelOffset() {
		return _pixelOffset;
	}

	public int getFirstIndex() {
		return _firstIndex;
	}

	public int getLastIndex() {
		return _lastIndex;
	}

	public int getFocusIndex() {
		return _focusIndex;
	}

	public ScrollPositionOptions getOptions() {
		return _options;
	}

	public void setOptions(ScrollPositionOptions options) {
		_options = options;
	}

	/**
	 * True when both positions show the same window of indices (first to last), wherever the
	 * offset and the focus are.
	 */
	public boolean equalsIntervalIndexWindow(ScrollPosition other) {
		return other != null && _firstIndex == other._firstIndex && _lastIndex == other._lastIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ScrollPosition)) {
			return false;
		}
		ScrollPosition other = (ScrollPosition) o;
		return _pixelOffset == other._pixelOffset && _firstIndex == other._firstIndex
				&& _lastIndex == other._lastIndex && _focusIndex == other._focusIndex;
	}

	@Override
	public int hashCode() {
		int result = _pixelOffset;
		result = 31 * result + _firstIndex;
		result = 31 * result + _lastIndex;
		result = 31 * result + _focusIndex;
		return result;
	}
}
