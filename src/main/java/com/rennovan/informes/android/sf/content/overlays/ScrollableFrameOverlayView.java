/*
 * Builds a fixed-size scroll view for a scrollable frame overlay and fills it with views for the
 * frame's child overlays in the current orientation. The constructor sizes the scrollable content
 * from the frame's bounds and its scrollable bounds, then places each child at its bounds and
 * keeps it in a list. That list drives the rest: the lifecycle delegate forwards every callback to
 * each child after running its own, and reset and the memory estimate walk it too. Children are
 * built with this view as their data store, so the data they store is kept here for as long as the
 * view lives.
 */
package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.content.IContent;
import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegate;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.ScrollableFrameOverlay;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.folioview.view.ScrollView2D;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Shows the child overlays of a scrollable frame in a scroll view the size of the frame. The
 * content is as large as the frame's scrollable bounds along the axes it may scroll, and as large
 * as the frame along the others. The children are placed by their bounds in the content and take
 * every lifecycle change of the frame; the frame keeps their stored data for them.
 */
public class ScrollableFrameOverlayView implements IOverlayView, IOverlayDataStore {

    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    OverlayFactory _overlayFactory;
    @Inject
    ViewFactory _viewFactory;

    private final Article _article;
    private final ScrollableFrameOverlay _overlay;
    private final ScrollView2D _scrollView;
    /**
     * Holds only the children that got bounds and a view, in the order of the orientation's child
     * list; lifecycle forwarding, reset and the memory estimate all follow this order.
     */
    private final List<IContent> _children = new ArrayList<IContent>();
    /**
     * Holds the data the children store through this view, one entry per child overlay; a second
     * store for the same overlay replaces the first.
     */
    private final Map<Overlay, Object> _childData = new HashMap<Overlay, Object>();
    private final ContentLifecycleDelegate _lifecycleDelegate;

    public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay, Orientation orientation) {
        // Fields are injected before the factories below are used.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _overlay = overlay;

        // Only the width and height of the frame are used here; they become the visible size of
        // the scroll view.
        final Rect frameBounds = _folioViewUtils.getCurrentOverlayBounds(_overlay, orientation);
        // Without scrollable bounds for this orientation, the content is taken to be exactly the
        // frame's size, so neither axis can scroll past it.
        Rect scrollableBounds = orientation == Orientation.PORTRAIT ? _overlay.portraitScrollableBounds : _overlay.landscapeScrollableBounds;
        if (scrollableBounds == null) {
            scrollableBounds = new Rect(0, 0, frameBounds.width(), frameBounds.height());
        }

        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);
        // Each axis gets the frame size and the ratio of scrollable size to frame size, never
        // below 1, and 1 on an axis that may not scroll. For example, a frame 400 wide with
        // scrollable bounds 1000 wide gives 2.5 horizontally, while scrollable bounds 300 wide
        // would give 1.0.
        _scrollView.setDimensionsOfScrollableContent(
                ScrollView2D.SnappingType.NONE,
                frameBounds.width(),
                _overlay.allowHorizontalScroll ? Math.max(1.0f, (float) scrollableBounds.width() / frameBounds.width()) : 1.0f,
                frameBounds.height(),
                _overlay.allowVerticalScroll ? Math.max(1.0f, (float) scrollableBounds.height() / frameBounds.height()) : 1.0f);
        // Scrolling is off entirely when neither axis may scroll. Zooming and double tap are
        // always off, and an axis shows a scroll bar only when indicators are wanted and that axis
        // scrolls.
        _scrollView.setScrollingEnabled(_overlay.allowHorizontalScroll || _overlay.allowVerticalScroll);
        _scrollView.setScalingEnabled(false);
        _scrollView.setDoubletapEnabled(false);
        _scrollView.setVerticalScrollBarEnabled(_overlay.showScrollIndicators && _overlay.allowVerticalScroll);
        _scrollView.setHorizontalScrollBarEnabled(_overlay.showScrollIndicators && _overlay.allowHorizontalScroll);

        final List<Overlay> children = orientation == Orientation.PORTRAIT ? _overlay.portraitChildren : _overlay.landscapeChildren;
        for (Overlay child : children) {
            // A child without bounds in this orientation is not shown, so no view is made for it.
            final Rect childBounds = _folioViewUtils.getCurrentOverlayBounds(child, orientation);
            // This view is passed as the children's data store, so what they store goes into
            // _childData and is read back from there.
            final IContent content = childBounds == null ? null : _overlayFactory.contentForOverlay(context, article, child, this, orientation);
            if (content == null) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Scrollable frame %s: no view for overlay %s", _overlay.id, child.id);
                continue;
            }

            // Each child is sized to its bounds and offset by their left and top through margins,
            // with no scaling.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(childBounds.width(), childBounds.height());
            params.leftMargin = childBounds.left;
            params.topMargin = childBounds.top;
            _scrollView.addView(content.getView(), params);
            _children.add(content);
        }

        // Each callback runs the frame's own lifecycle base first, then sends the same call with
        // the same argument to every child in list order.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null) {

            @Override
            public void onInView() {
                super.onInView();
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onInView();
                }
            }

            @Override
            public void onNear(int indexFromFocus) {
                super.onNear(indexFromFocus);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onNear(indexFromFocus);
                }
            }

            @Override
            public void onFar(int indexFromFocus) {
                super.onFar(indexFromFocus);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onFar(indexFromFocus);
                }
            }

            @Override
            public void onOutside() {
                super.onOutside();
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onOutside();
                }
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onExitFar();
                }
            }

            @Override
            public void onFocus() {
                super.onFocus();
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onFocus();
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onUnfocus();
                }
            }

            // Reports ready whether or not the children are.
            @Override
            public boolean isReadyToDisplay() {
                return true;
            }
        };
    }

    @Override
    public void storeDataForOverlay(Overlay overlay, Object data) {
        // Entries are keyed by the overlay object in a HashMap, so lookups depend on Overlay's
        // equals and hashCode; storing null still creates an entry.
        _childData.put(overlay, data);
    }

    @Override
    public Object retrieveDataForOverlay(Overlay overlay) {
        // Returns null both when nothing was stored for the overlay and when null was stored.
        return _childData.get(overlay);
    }

    @Override
    public void postInitialize() {
        // nothing to do
    }

    /**
     * Scrolls back to the top left and resets the children.
     */
    @Override
    public void resetToInitialState() {
        // Stops any running scroll animation before jumping to the top left, so the animation does
        // not move the content again afterwards.
        _scrollView.finishAnimation();
        _scrollView.scrollToScaledPosition(0, 0);
        for (IContent child : _children) {
            // Only children that are overlay views can be reset; other content keeps its state.
            if (child instanceof IOverlayView) {
                ((IOverlayView) child).resetToInitialState();
            }
        }
    }

    @Override
    public View getView() {
        return _scrollView;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int type) {
        // Layer type requests are not applied to the frame and always report false.
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Returns the sum of the children's estimates for that state; the scroll view adds
        // nothing, and a frame with no children estimates 0.
        int estimate = 0;
        for (IContent child : _children) {
            estimate += child.getMemoryEstimate(lifecycleState);
        }
        return estimate;
    }

    @Override
    public Overlay getData() {
        // Returns the frame overlay itself, not any of its children.
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }
}
