package com.rennovan.informes.android.sf.library.preview;

import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.Orientation;

/**
 * Names one preview: the cover of a folio in an orientation, at a size, for the folio's server
 * version when the descriptor was made. The width is the one asked for; the height follows from
 * the folio's target dimensions in that orientation, and is 0 while they are unknown. Equal
 * descriptors share one load and one cache entry.
 */
public class PreviewDescriptor {

	public final Folio folio;
	public final Orientation orientation;
	public final Dimension dimensions;
	public final int version;

	public PreviewDescriptor(Folio folio, Orientation orientation, int width) {
		this.folio = folio;
		this.orientation = orientation;
		this.dimensions = new Dimension(width, getHeight(folio.getTargetDimensions(), orientation, width));
		this.version = folio.getCurrentServerVersion();
	}

	private static int getHeight(TargetDimension targetDimensions, Orientation orientation, int width) {
		if (targetDimensions == null || targetDimensions.wideDimension <= 0 || targetDimensions.narrowDimension <= 0) {
			return 0;
		}
		// In portrait the narrow side is the width, in landscape the wide side is.
		if (orientation == Orientation.PORTRAIT) {
			return Math.round(width * (float) targetDimensions.wideDimension / targetDimensions.narrowDimension);
		}
		return Math.round(width * (float) targetDimensions.narrowDimension / targetDimensions.wideDimension);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PreviewDescriptor)) {
			return false;
		}
		PreviewDescriptor other = (PreviewDescriptor) o;
		return folio.equals(other.folio) && orientation == other.orientation && dimensions.equals(other.dimensions)
				&& version == other.version;
	}

	@Override
	public int hashCode() {
		int result = folio.hashCode();
		result = 31 * result + (orientation == null ? 0 : orientation.hashCode());
		result = 31 * result + dimensions.hashCode();
		return 31 * result + version;
	}

	@Override
	public String toString() {
		return folio + " " + orientation + " " + dimensions.width + "x" + dimensions.height;
	}
}
