/*
 * Picks, for each issue, the single folio rendition that best suits this device's display.
 * filterFolioByRenditions groups descriptors by issue and keeps a viewable one when there is one.
 * Otherwise it ranks candidates with compareFolioRenditions, which applies three scores in turn:
 * exact size match (matchDisplaySpace), coverage of the display (largerThanDisplaySpace), then
 * unused screen area (getFolioLetterBoxArea). Display sizes and the default orientation come from
 * DeviceUtils once per pass, and supported orientations come from FolioDescriptorUtils, so both
 * injected helpers must be set before any method runs.
 */
package com.rennovan.informes.android.sf.utils;

import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RenditionUtils {

    /**
     * These fields are filled by the injection adapter after the empty constructor runs, so an
     * instance built by hand without them fails on first use.
     */
    @Inject FolioDescriptorUtils _folioDescriptorUtils;
    @Inject DeviceUtils _deviceUtils;
    @Inject LibraryModel _libraryModel;

    @Inject
    public RenditionUtils() {
    }

    /**
     * Keeps one rendition per issue (per issue and subpath for stage folios).
     *
     * @param folios the folio descriptors to filter
     * @return the filtered folio descriptors
     */
    public List<FolioDescriptor> filterFolioByRenditions(List<FolioDescriptor> folios) {

        // Holds the best folio so far for each grouping key. The result is built from its values,
        // so output order follows the HashMap rather than the input list, and an empty input gives
        // an empty list.
        HashMap<String, FolioDescriptor> foliosMap = new HashMap<>();

        Dimension portraitDisplaySpace = _deviceUtils.getPortraitDisplaySpace();
        Dimension landscapeDisplaySpace = _deviceUtils.getLandscapeDisplaySpace();
        Orientation defaultOrientation = _deviceUtils.getDefaultOrientation();
        for (FolioDescriptor fd : folios) {
            String issueKey = fd.issueId;
            // Stage folios of one issue are kept apart by subpath, so each subpath keeps its own
            // rendition; for example, issue A with subpath s uses key A_s.
            if(_folioDescriptorUtils.isStage(fd))
            {
                issueKey += "_" + fd.subpath;
            }
            FolioDescriptor temp = foliosMap.get(issueKey);
            // The first folio for a key is kept outright, and once the kept folio is viewable no
            // later one replaces it.
            if(temp == null)
            {
                foliosMap.put(issueKey, fd);
                continue;
            } else if (_folioDescriptorUtils.isViewable(temp)) {
                continue;
            }
            // A viewable newcomer beats a kept folio that is not viewable, with no size
            // comparison.
            if(_folioDescriptorUtils.isViewable(fd)) {
                foliosMap.put(issueKey, fd);
                continue;
            }

            int result = compareFolioRenditions(fd, temp, portraitDisplaySpace,
                    landscapeDisplaySpace, defaultOrientation);
            // A positive result means fd is the better rendition; a negative one keeps temp.
            if (result > 0) {
                foliosMap.put(issueKey, fd);
            } else if (result == 0) {
                // On a size tie the earlier date wins and a dated folio beats an undated one; when
                // both dates are null, temp stays.
                Date folioDate = fd.date;
                Date tempDate = temp.date;
                if((folioDate != null && tempDate == null) || (folioDate != null && tempDate != null && folioDate.before(tempDate)))
                {
                    foliosMap.put(issueKey, fd);
                }
            }
        }

        return new ArrayList<>(foliosMap.values());
    }

    /**
     * Multiplies the two target sides, so a 768x1024 folio gives 786432; this breaks ties when
     * neither rendition covers the display in any orientation.
     */
    protected Integer getFolioPixelCount(FolioDescriptor fd) {
        TargetDimension dim = fd.targetDimensions;
        return dim.narrowDimension * dim.wideDimension;
    }

    /**
     * Scores 1 for each orientation where the folio is at least as large as the display on both
     * axes, else 0. Portrait compares the narrow side with the display width, and landscape
     * compares it with the display height. Orientations the folio does not support stay 0, and a
     * null orientation result counts as both supported.
     */
    protected Map<Orientation, Integer> largerThanDisplaySpace(FolioDescriptor fd,
                                                                        Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace)
    {
        Map<Orientation, Integer> result = new HashMap<>();
        result.put(Orientation.LANDSCAPE, 0);
        result.put(Orientation.PORTRAIT, 0);

        SupportedOrientations orientations = _folioDescriptorUtils.evaluateSupportedOrientations(fd);
        TargetDimension dim = fd.targetDimensions;
        if(orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.PORTRAIT_ONLY)
        {
            boolean check = dim.narrowDimension >= portraitDisplaySpace.width &&
                    dim.wideDimension >= portraitDisplaySpace.height;
            if(check)
                result.put(Orientation.PORTRAIT, 1);
        }

        if(orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.LANDSCAPE_ONLY)
        {
            boolean check = dim.narrowDimension >= landscapeDisplaySpace.height &&
                    dim.wideDimension >= landscapeDisplaySpace.width;
            if(check)
                result.put(Orientation.LANDSCAPE, 1);
        }
        return result;
    }

    /**
     * Computes, per orientation, the screen area left empty when the folio is scaled to fit the
     * display with its aspect ratio kept. Unsupported orientations keep Integer.MAX_VALUE, so such
     * a folio loses that orientation's comparison to one that supports it.
     */
    protected Map<Orientation, Integer> getFolioLetterBoxArea(FolioDescriptor fd,
                                                          Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace)
    {
        Map<Orientation, Integer> result = new HashMap<>();
        result.put(Orientation.LANDSCAPE, Integer.MAX_VALUE);
        result.put(Orientation.PORTRAIT, Integer.MAX_VALUE);
        SupportedOrientations orientations = _folioDescriptorUtils.evaluateSupportedOrientations(fd);
        TargetDimension dim = fd.targetDimensions;
        int letterBoxArea = 0;
        if(orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.PORTRAIT_ONLY)
        {
            int narrowHeight = portraitDisplaySpace.height;
            // First scales the folio to the full display height and works out its width; a
            // 768x1024 folio on an 800x1280 portrait display gives 768*1280/1024 = 960.
            int wideScaleWidth = (int) ((float)dim.narrowDimension * narrowHeight / (float)dim.wideDimension);
            // When that width overflows the display, the folio is fitted to the width instead:
            // 1024*800/768 truncates to 1066 high, leaving 800*(1280-1066) = 171200 empty pixels.
            // Otherwise the gap is the unused width times the full height.
            if(wideScaleWidth > portraitDisplaySpace.width)
            {
                int wideHeight = portraitDisplaySpace.width;
                int narrowScaleWidth = (int) ((float)dim.wideDimension * wideHeight /(float)dim.narrowDimension);
                letterBoxArea = wideHeight * (portraitDisplaySpace.height - narrowScaleWidth);
            } else
            {
                letterBoxArea = narrowHeight * (portraitDisplaySpace.width - wideScaleWidth);
            }
            result.put(Orientation.PORTRAIT, letterBoxArea);
        }

        if(orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.LANDSCAPE_ONLY)
        {
            int narrowHeight = landscapeDisplaySpace.height;
            // Landscape lays the wide side across the display, so the ratio is the inverse of the
            // portrait one; the same folio on a 1280x800 display scales to 1066 wide, leaving
            // 171200.
            int wideScaleWidth = (int) ((float)dim.wideDimension * narrowHeight / (float)dim.narrowDimension);
            if(wideScaleWidth > landscapeDisplaySpace.width)
            {
                int wideHeight = landscapeDisplaySpace.width;
                int narrowScaleWidth = (int) ((float)dim.narrowDimension * wideHeight /(float)dim.wideDimension);
                letterBoxArea = wideHeight * (landscapeDisplaySpace.height - narrowScaleWidth);
            } else
            {
                letterBoxArea = narrowHeight * (landscapeDisplaySpace.width - wideScaleWidth);
            }
            result.put(Orientation.LANDSCAPE, letterBoxArea);
        }
        return result;
    }

    /**
     * Scores 0 for each orientation unless the folio's target size equals the display exactly, so
     * the summed score for one folio is at most 3.
     */
    protected Map<Orientation, Integer> matchDisplaySpace(FolioDescriptor fd,
                                                                        Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace, Orientation currentOrientation)
    {
        Map<Orientation, Integer> result = new HashMap<>();
        result.put(Orientation.LANDSCAPE, 0);
        result.put(Orientation.PORTRAIT, 0);

        SupportedOrientations orientations = _folioDescriptorUtils.evaluateSupportedOrientations(fd);
        TargetDimension dim = fd.targetDimensions;
        if(orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.PORTRAIT_ONLY)
        {
            // An exact match in the current orientation scores higher.
            boolean check = dim.narrowDimension == portraitDisplaySpace.width &&
                    dim.wideDimension == portraitDisplaySpace.height;
            if(check)
                result.put(Orientation.PORTRAIT, currentOrientation == Orientation.PORTRAIT ? 2 : 1);
        }

        if(orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.LANDSCAPE_ONLY)
        {
            boolean check = dim.narrowDimension == landscapeDisplaySpace.height &&
                    dim.wideDimension == landscapeDisplaySpace.width;
            if(check)
                result.put(Orientation.LANDSCAPE, currentOrientation == Orientation.LANDSCAPE ? 2 : 1);
        }
        return result;
    }

    /**
     * Returns a positive value when fi1 is the better rendition, a negative one when fi2 is, and 0
     * on a full tie; each stage runs only if the one before it did not decide.
     */
    protected int compareFolioRenditions(FolioDescriptor fi1, FolioDescriptor fi2, Dimension
            portraitDisplaySpace, Dimension landscapeDisplaySpace, Orientation currentOrientation) {
        Map<Orientation,Integer> f1Result = matchDisplaySpace(fi1, portraitDisplaySpace, landscapeDisplaySpace, currentOrientation);
        Integer f1Count = f1Result.get(Orientation.PORTRAIT) + f1Result.get(Orientation.LANDSCAPE);
        Map<Orientation,Integer>  f2Result = matchDisplaySpace(fi2, portraitDisplaySpace, landscapeDisplaySpace, currentOrientation);
        Integer f2Count = f2Result.get(Orientation.PORTRAIT) + f2Result.get(Orientation.LANDSCAPE);
        if(f1Count > 0 || f2Count > 0) {
            // At least one rendition matches a display size exactly: the higher match score wins.
            return f1Count.compareTo(f2Count);
        }

        Map<Orientation, Integer> f1Larger = largerThanDisplaySpace(fi1, portraitDisplaySpace,landscapeDisplaySpace);
        f1Count = f1Larger.get(Orientation.PORTRAIT) + f1Larger.get(Orientation.LANDSCAPE);
        Map<Orientation, Integer> f2Larger = largerThanDisplaySpace(fi2, portraitDisplaySpace,landscapeDisplaySpace);
        f2Count = f2Larger.get(Orientation.PORTRAIT) + f2Larger.get(Orientation.LANDSCAPE);
        // The product is zero when either count is zero, so this branch covers both cases: only
        // one rendition covers the display, or neither does.
        if(f1Count * f2Count == 0)
        {
            // At least one rendition does not cover the display in any orientation:
            // the one covering more orientations wins.
            if (f1Count != f2Count)
            {
                return f1Count.compareTo(f2Count);
            } else {
                // If these counts are equal, choose the rendition that has the greatest
                // number of pixels.
                Integer f1PixelCount = getFolioPixelCount(fi1);
                Integer f2PixelCount = getFolioPixelCount(fi2);
                return  f1PixelCount.compareTo(f2PixelCount);
            }
        }

        // Both cover the display: the smaller letterbox area wins, current orientation first.
        Map<Orientation, Integer> f1LetterBoxArea = getFolioLetterBoxArea(fi1, portraitDisplaySpace,landscapeDisplaySpace);
        Map<Orientation, Integer> f2LetterBoxArea = getFolioLetterBoxArea(fi2, portraitDisplaySpace, landscapeDisplaySpace);

        // Negated so that a smaller empty area for fi1 gives a positive result.
        int result = -f1LetterBoxArea.get(currentOrientation).compareTo(f2LetterBoxArea.get(currentOrientation));
        if(result == 0)
        {
            // The other orientation's area is consulted only when the current orientation ties.
            Orientation other = currentOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
            return -f1LetterBoxArea.get(other).compareTo(f2LetterBoxArea.get(other));
        }
        return result;
    }
}
