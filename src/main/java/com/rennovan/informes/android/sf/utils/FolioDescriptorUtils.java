package com.rennovan.informes.android.sf.utils;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioDescriptorUtils {

    @Inject
    LibraryModel _libraryModel;

    @Inject
    public FolioDescriptorUtils() {
        // Do nothing.
    }

    /**
     * Determine supported orientations depending on contained article descriptors
     *
     * @param folioDescriptor Input descriptor
     * @return Supported orientations, or null if there are no article descriptors
     */
    public SupportedOrientations evaluateSupportedOrientations(final FolioDescriptor folioDescriptor) {
        // Stays null when there are no article descriptors.
        SupportedOrientations result = null;

        if (!folioDescriptor.articleDescriptors.isEmpty()) {
            // Seeds the result with the first descriptor's orientations; the loop then combines it
            // with each non-null one.
            result = folioDescriptor.articleDescriptors.get(0).orientations;
            for (final ArticleDescriptor articleDescriptor : folioDescriptor.articleDescriptors) {
                if (articleDescriptor.orientations != null) {
                    result = SupportedOrientations.lowestCommonSupportedOrientation(result,
                            articleDescriptor.orientations);
                    // Once NONE is reached the remaining descriptors are not examined.
                    if (result == SupportedOrientations.NONE) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Indicates whether the folio indicated in the parameter is associated with a viewable folio
     * already on the device.
     *
     * @return true if the folio is viewable on the device.
     */
    public boolean isViewable(final FolioDescriptor descriptor) {
        // A folio that is not in the library model counts as not viewable.
        final Folio folio = _libraryModel.getFolios().get(descriptor.id);
        return folio == null ? false : folio.isViewable();
    }


    /**
     * Indicates if a folio is a stage - we check for the existence of a subpath.
     * @param folioDescriptor folio to analyze
     * @return true if the folio descriptor has a subpath
     */
    public boolean isStage(final FolioDescriptor folioDescriptor) {
        // Both a null and an empty subpath mean the folio is not a stage.
        return !Strings.isNullOrEmpty(folioDescriptor.subpath);
    }



}
