package com.rennovan.informes.android.sf.folioview.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.content.IScalableContent;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnDoubleTapListener;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnGestureListener;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener;
import com.rennovan.informes.android.sf.utils.factories.ScrollerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Scrolls and scales a content view in two dimensions.
 * <p>
 * The children of the content view are placed in content units (margin layout params, as the
 * controllers give them) and laid out at the current scaling factor; the positions given to
 * {@link #scrollToScaledPosition} and reported to the {@link ScrollListener}s are in content units
 * too. The content is a grid of chunks (the folio's articles, an article's pages) that scrolling
 * can snap to along one axis. Children that are {@link IScalableContent} are told the scaling
 * factor and the viewport.
 * <p>
 * Gestures reach it through the folio view's gesture chain: it exposes its listener for scrolls,
 * flings, taps and double taps, and takes pinches itself.
 */
public class ScrollView2D extends FrameLayout implements HasOnGestureListener, HasOnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Reports scroll changes, in content units.
     */
    public interface ScrollListener {
        void onScrollChanged(View view, int l, int t, int oldl, int oldt);
    }

    /**
     * The axis along which scrolling comes to rest on chunk boundaries.
     */
    public enum SnappingType {
        NONE,
        HORIZONTAL_ONLY,
        VERTICAL_ONLY
    }

    /**
     * Whether a fling may carry the content past its edge and bounce back.
     */
    public enum OverscrollType {
        NONE,
        ELASTIC
    }

    /**
     * An edge of the viewport, to find the chunk it lies in.
     */
    public enum ViewportRegion {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    /**
     * Takes the taps on this view before it handles them itself.
     */
    public interface ScrollView2DGestureListener {
        boolean onSingleTapConfirmed(MotionEvent event);

        boolean onDoubleTap(MotionEvent event);
    }

    /**
     * Without explicit limits, the content can be scaled up to this many times its default scale.
     */
    private static final float DEFAULT_MAXIMUM_SCALE_MULTIPLIER = 4.0f;

    /**
     * A double tap scales the content to this many times its default scale, within the limits.
     */
    private static final float DOUBLE_TAP_SCALE_MULTIPLIER = 2.0f;

    @Inject ScrollerFactory _scrollerFactory;

    private final ContentView _contentView;
    private final OverScroller _scroller;
    private final int _overflingDistance;
    private final List<ScrollListener> _scrollListeners = new ArrayList<>();
    private ScrollView2DGestureListener _gestureListener = null;

    private SnappingType _snappingType = SnappingType.NONE;
    private OverscrollType _horizontalOverscrollType = OverscrollType.ELASTIC;
    private OverscrollType _verticalOverscrollType = OverscrollType.ELASTIC;
    private boolean _scrollingEnabled = true;
    private boolean _scalingEnabled = true;
    private boolean _doubletapEnabled = true;

    // The scrollable content: chunk size in content units and the number of chunks on each axis.
    private int _chunkWidth = 0;
    private int _chunkHeight = 0;
    private float _chunkCountX = 0;
    private float _chunkCountY = 0;

    private float _scalingFactor = IScalableContent.DEFAULT_SCALING_FACTOR;
    private float _anchorScalingFactor = IScalableContent.DEFAULT_SCALING_FACTOR;
    private float _defaultScalingFactor = IScalableContent.DEFAULT_SCALING_FACTOR;
    private float _minimumScalingFactor = IScalableContent.DEFAULT_SCALING_FACTOR;
    private float _maximumScalingFactor = DEFAULT_MAXIMUM_SCALE_MULTIPLIER;

    /**
     * The scaling factor of the ScrollView2D whose content view holds this view, which lays this
     * view out scaled; 1 otherwise.
     */
    private float _parentScalingFactor = 1.0f;

    /**
     * The viewport given with the scaling factor, whose size stands for the view's size until it is
     * laid out.
     */
    private final Rect _viewport = new Rect();

    private boolean _isScaling = false;
    private boolean _flung = false;

    // What the scalable children were last told, so they are told again only on a change.
    private float _notifiedScalingFactor = 0;
    private boolean _scalingSettlePending = false;
    private final List<IScalableContent> _unnotifiedContent = new ArrayList<>();

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        _scroller = _scrollerFactory.createOverScroller(context);
        _overflingDistance = ViewConfiguration.get(context).getScaledOverflingDistance();
        _contentView = new ContentView(context);
        super.addView(_contentView, -1, new FrameLayout.LayoutParams(0, 0));
        // The scroll bars are drawn by this view.
        setWillNotDraw(false);
    }

    public void addScrollListener(ScrollListener listener) {
        _scrollListeners.add(listener);
    }

    public void setGestureListener(ScrollView2DGestureListener listener) {
        _gestureListener = listener;
    }

    public void setHorizontalOverscrollType(OverscrollType type) {
        _horizontalOverscrollType = type;
    }

    public void setVerticalOverscrollType(OverscrollType type) {
        _verticalOverscrollType = type;
    }

    public void setScrollingEnabled(boolean enabled) {
        _scrollingEnabled = enabled;
    }

    public void setScalingEnabled(boolean enabled) {
        _scalingEnabled = enabled;
    }

    public void setDoubletapEnabled(boolean enabled) {
        _doubletapEnabled = enabled;
    }

    /**
     * @return the view holding the scrolled content; views added to this view go into it
     */
    public ViewGroup getContentView() {
        return _contentView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        _contentView.addView(child, index, params);
    }

    @Override
    public void removeView(View view) {
        _contentView.removeView(view);
    }

    /**
     * Sets the size of the content: a grid of chunks of the given size in content units.
     *
     * @param snappingType the axis on which scrolling snaps to chunks
     * @param chunkWidth the width of a chunk
     * @param chunkCountX the number of chunks across; the content is chunkWidth * chunkCountX wide
     * @param chunkHeight the height of a chunk
     * @param chunkCountY the number of chunks down
     */
    public void setDimensionsOfScrollableContent(SnappingType snappingType, int chunkWidth, float chunkCountX, int chunkHeight, float chunkCountY) {
        _snappingType = snappingType;
        _chunkWidth = chunkWidth;
        _chunkCountX = chunkCountX;
        _chunkHeight = chunkHeight;
        _chunkCountY = chunkCountY;
        updateContentSize();
        scrollTo(clampX(getScrollX()), clampY(getScrollY()));
        requestLayout();
    }

    /**
     * Scales the content, keeping the content at the viewport's top left corner in place.
     *
     * @param anchorScalingFactor the scaling factor the content rests at, passed on to scalable
     *                            content
     * @param scalingFactor the scaling factor to show the content at
     * @param viewport the viewport of this view, whose size is used until the view is laid out
     * @param isDefault whether the scaling factor becomes the default one, to which
     *                  {@link #setScaleToDefault()} returns; the content can then be scaled from it
     *                  up to {@value #DEFAULT_MAXIMUM_SCALE_MULTIPLIER} times it
     */
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor, Rect viewport, boolean isDefault) {
        _anchorScalingFactor = anchorScalingFactor;
        if (viewport != null) {
            _viewport.set(viewport);
        }
        if (isDefault) {
            _defaultScalingFactor = scalingFactor;
            _minimumScalingFactor = scalingFactor;
            _maximumScalingFactor = scalingFactor * DEFAULT_MAXIMUM_SCALE_MULTIPLIER;
        }
        scaleTo(scalingFactor, 0, 0);
    }

    /**
     * Sets the range the content can be scaled in, and its default scaling factor.
     *
     * @param scaleToDefault whether to show the content at the default scaling factor now
     */
    public void setScalingLimits(float minimumScalingFactor, float maximumScalingFactor, float defaultScalingFactor, boolean scaleToDefault) {
        _minimumScalingFactor = minimumScalingFactor;
        _maximumScalingFactor = maximumScalingFactor;
        _defaultScalingFactor = defaultScalingFactor;
        if (scaleToDefault) {
            setScaleToDefault();
        }
    }

    /**
     * Shows the content at its default scaling factor, at once, resting on a chunk.
     */
    public void setScaleToDefault() {
        _scroller.forceFinished(true);
        scaleTo(_defaultScalingFactor, 0, 0);
        settle(false);
    }

    /**
     * Scrolls to a position in content units.
     */
    public void scrollToScaledPosition(int x, int y) {
        final float scalingFactor = getScalingFactor();
        scrollTo(clampX(Math.round(x * scalingFactor)), clampY(Math.round(y * scalingFactor)));
    }

    /**
     * Ends a running scroll animation at its final position.
     */
    public void finishAnimation() {
        if (!_scroller.isFinished()) {
            _scroller.abortAnimation();
            scrollTo(clampX(_scroller.getFinalX()), clampY(_scroller.getFinalY()));
            onScrollFinished();
        }
    }

    /**
     * @return the index of the chunk that the given edge of the viewport lies in
     */
    public int getChunkIndex(ViewportRegion region) {
        final float scalingFactor = getScalingFactor();
        switch (region) {
            case LEFT:
                return getChunkIndexAt(getScrollX() + 1, _chunkWidth * scalingFactor, _chunkCountX);
            case RIGHT:
                return getChunkIndexAt(getScrollX() + getViewportWidth() - 1, _chunkWidth * scalingFactor, _chunkCountX);
            case TOP:
                return getChunkIndexAt(getScrollY() + 1, _chunkHeight * scalingFactor, _chunkCountY);
            default:
                return getChunkIndexAt(getScrollY() + getViewportHeight() - 1, _chunkHeight * scalingFactor, _chunkCountY);
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _onGestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _onGestureListener;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (!_scalingEnabled) {
            return false;
        }
        _scroller.forceFinished(true);
        _isScaling = true;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final int[] location = new int[2];
        getLocationOnScreen(location);
        scaleTo(_scalingFactor * detector.getScaleFactor(), detector.getFocusX() - location[0], detector.getFocusY() - location[1]);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        _isScaling = false;
        _scalingSettlePending = true;
        _contentView.requestLayout();
        settle(true);
    }

    @Override
    public void computeScroll() {
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            if (_scroller.isFinished()) {
                onScrollFinished();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (final ScrollListener listener : new ArrayList<>(_scrollListeners)) {
            listener.onScrollChanged(this, toContentUnits(l), toContentUnits(t), toContentUnits(oldl), toContentUnits(oldt));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(clampX(getScrollX()), clampY(getScrollY()));
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return getContentWidth();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return getContentHeight();
    }

    /**
     * Scales the content about a focus point in this view's coordinates, within the limits.
     */
    private void scaleTo(float scalingFactor, float focusX, float focusY) {
        final float newScalingFactor = Math.max(_minimumScalingFactor, Math.min(_maximumScalingFactor, scalingFactor));
        final float ratio = newScalingFactor / _scalingFactor;
        _scalingFactor = newScalingFactor;
        updateContentSize();
        scrollTo(clampX(Math.round((getScrollX() + focusX) * ratio - focusX)), clampY(Math.round((getScrollY() + focusY) * ratio - focusY)));
        _contentView.requestLayout();
    }

    private void setParentScalingFactor(float parentScalingFactor) {
        if (parentScalingFactor != _parentScalingFactor) {
            final float ratio = parentScalingFactor / _parentScalingFactor;
            _parentScalingFactor = parentScalingFactor;
            updateContentSize();
            scrollTo(Math.round(getScrollX() * ratio), Math.round(getScrollY() * ratio));
        }
    }

    private float getScalingFactor() {
        return _scalingFactor * _parentScalingFactor;
    }

    private void updateContentSize() {
        final ViewGroup.LayoutParams params = _contentView.getLayoutParams();
        params.width = getContentWidth();
        params.height = getContentHeight();
    }

    private int getContentWidth() {
        return Math.round(_chunkWidth * _chunkCountX * getScalingFactor());
    }

    private int getContentHeight() {
        return Math.round(_chunkHeight * _chunkCountY * getScalingFactor());
    }

    private int getViewportWidth() {
        return getWidth() > 0 ? getWidth() : _viewport.width();
    }

    private int getViewportHeight() {
        return getHeight() > 0 ? getHeight() : _viewport.height();
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(Math.max(0, getContentWidth() - getViewportWidth()), x));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(Math.max(0, getContentHeight() - getViewportHeight()), y));
    }

    /**
     * Pixels to content units. Rounding up keeps a position on a chunk boundary from reading as
     * the end of the chunk before it.
     */
    private int toContentUnits(int pixels) {
        return (int) Math.ceil(pixels / getScalingFactor() - 0.001f);
    }

    /**
     * The part of the content view the viewport shows, in the content view's coordinates.
     */
    private Rect getContentViewport() {
        return new Rect(getScrollX(), getScrollY(), getScrollX() + getViewportWidth(), getScrollY() + getViewportHeight());
    }

    private static int getChunkIndexAt(float position, float chunkSize, float chunkCount) {
        if (chunkSize <= 0) {
            return 0;
        }
        final int lastIndex = Math.max(0, (int) Math.ceil(chunkCount) - 1);
        return Math.max(0, Math.min(lastIndex, (int) Math.floor(position / chunkSize)));
    }

    /**
     * The position on one axis at which the viewport rests on a chunk. A viewport lying within
     * one chunk stays where it is; one that straddles a chunk boundary moves so that it shows only
     * one of the two chunks: the one in the scroll direction, or without a direction the one
     * it shows more of.
     *
     * @param direction positive to go forward, negative to go back, 0 for the nearest
     */
    private static int getSnappedPosition(int position, int viewport, float chunkSize, int maximum, int direction) {
        if (chunkSize <= 0) {
            return position;
        }

        final int index = (int) Math.floor((position + 1) / chunkSize);
        final float boundary = (index + 1) * chunkSize;
        if (position + viewport <= boundary + 1) {
            return position;
        }

        final int previous = Math.round(boundary - viewport);
        final int next = Math.round(boundary);
        final int snapped;
        if (direction != 0) {
            snapped = direction > 0 ? next : previous;
        } else {
            snapped = (boundary - position >= position + viewport - boundary) ? previous : next;
        }
        return Math.max(0, Math.min(maximum, snapped));
    }

    /**
     * Brings the scrolling to rest: onto a chunk when snapping, animated or at once.
     */
    private void settle(boolean animated) {
        final int x = getScrollX();
        final int y = getScrollY();
        int targetX = clampX(x);
        int targetY = clampY(y);
        final float scalingFactor = getScalingFactor();

        if (_snappingType == SnappingType.HORIZONTAL_ONLY) {
            targetX = getSnappedPosition(targetX, getViewportWidth(), _chunkWidth * scalingFactor, clampX(Integer.MAX_VALUE), 0);
        } else if (_snappingType == SnappingType.VERTICAL_ONLY) {
            targetY = getSnappedPosition(targetY, getViewportHeight(), _chunkHeight * scalingFactor, clampY(Integer.MAX_VALUE), 0);
        }

        if (targetX == x && targetY == y) {
            onScrollFinished();
        } else if (animated) {
            _scroller.startScroll(x, y, targetX - x, targetY - y);
            postInvalidateOnAnimation();
        } else {
            scrollTo(targetX, targetY);
            onScrollFinished();
        }
    }

    /**
     * Flings the content: when snapping and between chunks, onto the chunk in the fling's
     * direction; otherwise freely, kept within the current chunk on the snapping axis.
     */
    private void fling(float velocityX, float velocityY) {
        final int x = getScrollX();
        final int y = getScrollY();
        final float scalingFactor = getScalingFactor();
        int minimumX = 0;
        int maximumX = clampX(Integer.MAX_VALUE);
        int minimumY = 0;
        int maximumY = clampY(Integer.MAX_VALUE);

        if (_snappingType == SnappingType.HORIZONTAL_ONLY && _chunkWidth > 0) {
            final float chunkSize = _chunkWidth * scalingFactor;
            final int targetX = getSnappedPosition(x, getViewportWidth(), chunkSize, maximumX, getFlingDirection(velocityX, velocityY));
            if (targetX != x) {
                _scroller.startScroll(x, y, targetX - x, 0);
                postInvalidateOnAnimation();
                return;
            }
            final int index = (int) Math.floor((x + 1) / chunkSize);
            minimumX = Math.max(minimumX, Math.round(index * chunkSize));
            maximumX = Math.max(minimumX, Math.min(maximumX, Math.round((index + 1) * chunkSize) - getViewportWidth()));
        } else if (_snappingType == SnappingType.VERTICAL_ONLY && _chunkHeight > 0) {
            final float chunkSize = _chunkHeight * scalingFactor;
            final int targetY = getSnappedPosition(y, getViewportHeight(), chunkSize, maximumY, getFlingDirection(velocityY, velocityX));
            if (targetY != y) {
                _scroller.startScroll(x, y, 0, targetY - y);
                postInvalidateOnAnimation();
                return;
            }
            final int index = (int) Math.floor((y + 1) / chunkSize);
            minimumY = Math.max(minimumY, Math.round(index * chunkSize));
            maximumY = Math.max(minimumY, Math.min(maximumY, Math.round((index + 1) * chunkSize) - getViewportHeight()));
        }

        _scroller.fling(x, y, -Math.round(velocityX), -Math.round(velocityY), minimumX, maximumX, minimumY, maximumY,
                _horizontalOverscrollType == OverscrollType.NONE ? 0 : _overflingDistance,
                _verticalOverscrollType == OverscrollType.NONE ? 0 : _overflingDistance);
        postInvalidateOnAnimation();
    }

    /**
     * The direction a fling goes along an axis: forward or back when it runs mostly along that
     * axis, none otherwise (a swipe along the other axis lands on the nearest chunk).
     */
    private static int getFlingDirection(float velocity, float otherVelocity) {
        if (Math.abs(velocity) <= Math.abs(otherVelocity)) {
            return 0;
        }
        return velocity < 0 ? 1 : -1;
    }

    /**
     * Scales the content about the tapped point: up from the default scaling factor, back to the
     * default one otherwise.
     */
    private void scaleOnDoubleTap(MotionEvent event) {
        final int[] location = new int[2];
        getLocationOnScreen(location);
        _scroller.forceFinished(true);
        final float scalingFactor = _scalingFactor > _defaultScalingFactor ? _defaultScalingFactor : _defaultScalingFactor * DOUBLE_TAP_SCALE_MULTIPLIER;
        scaleTo(scalingFactor, event.getRawX() - location[0], event.getRawY() - location[1]);
        _scalingSettlePending = true;
        settle(true);
    }

    /**
     * Tells the scalable content the viewport it is shown in once scrolling has come to rest.
     */
    private void onScrollFinished() {
        final Rect viewport = getContentViewport();
        for (int i = 0; i < _contentView.getChildCount(); i++) {
            final View child = _contentView.getChildAt(i);
            if (child instanceof IScalableContent) {
                ((IScalableContent) child).setViewportWhenScaled(viewport, true);
            }
        }
    }

    /**
     * Tells the scalable content its scaling factor after a layout: all of it when the factor
     * changed or scaling came to rest, otherwise the content added since.
     */
    private void notifyScalableContent() {
        final float scalingFactor = getScalingFactor();
        final boolean notifyAll = scalingFactor != _notifiedScalingFactor || _scalingSettlePending;
        final List<IScalableContent> contents = new ArrayList<>();
        if (notifyAll) {
            for (int i = 0; i < _contentView.getChildCount(); i++) {
                final View child = _contentView.getChildAt(i);
                if (child instanceof IScalableContent) {
                    contents.add((IScalableContent) child);
                }
            }
        } else {
            contents.addAll(_unnotifiedContent);
        }
        _unnotifiedContent.clear();
        _notifiedScalingFactor = scalingFactor;
        _scalingSettlePending = false;

        final Rect viewport = getContentViewport();
        for (final IScalableContent content : contents) {
            content.setScalingFactor(_anchorScalingFactor * _parentScalingFactor, scalingFactor, viewport, !_isScaling);
        }
    }

    private final OnGestureListener.SimpleOnGestureListener _onGestureListener = new OnGestureListener.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            // Stops a running animation; the up event brings the scrolling to rest again.
            _scroller.forceFinished(true);
            _flung = false;
            return false;
        }

        @Override
        public boolean onUp(MotionEvent event) {
            if (!_flung) {
                settle(true);
            }
            _flung = false;
            return false;
        }

        @Override
        public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D distance) {
            if (!_scrollingEnabled) {
                return null;
            }

            final int x = getScrollX();
            final int y = getScrollY();
            final int allowedX = clampX(x + distance.x) - x;
            final int allowedY = clampY(y + distance.y) - y;
            if (allowedX == 0 && allowedY == 0) {
                return null;
            }

            final OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
            descriptor.delta.set(allowedX, allowedY);
            descriptor.consumed.set(allowedX, allowedY);
            return descriptor;
        }

        @Override
        public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D distance, OnGestureListener.Vector2D point, OnGestureListener.ScrollDescriptor sd) {
            scrollTo(clampX(getScrollX() + distance.x), clampY(getScrollY() + distance.y));
            return point;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!_scrollingEnabled) {
                return false;
            }
            _flung = true;
            fling(velocityX, velocityY);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return _gestureListener != null && _gestureListener.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (_gestureListener != null && _gestureListener.onDoubleTap(event)) {
                return true;
            }
            if (_doubletapEnabled && _scalingEnabled) {
                scaleOnDoubleTap(event);
                return true;
            }
            return false;
        }
    };

    /**
     * Holds the scrolled children, laying them out at their margins and sizes times the scaling
     * factor. A ScrollView2D among them is shown scaled along with the rest.
     */
    private final class ContentView extends ViewGroup {

        ContentView(Context context) {
            super(context);
        }

        @Override
        public void onViewAdded(View child) {
            super.onViewAdded(child);
            if (child instanceof IScalableContent) {
                _unnotifiedContent.add((IScalableContent) child);
            }
        }

        @Override
        public void onViewRemoved(View child) {
            super.onViewRemoved(child);
            _unnotifiedContent.remove(child);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final float scalingFactor = getScalingFactor();
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child instanceof ScrollView2D) {
                    ((ScrollView2D) child).setParentScalingFactor(scalingFactor);
                }
                final MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                final int width = params.width >= 0 ? Math.round((params.leftMargin + params.width) * scalingFactor) - Math.round(params.leftMargin * scalingFactor) : getContentWidth();
                final int height = params.height >= 0 ? Math.round((params.topMargin + params.height) * scalingFactor) - Math.round(params.topMargin * scalingFactor) : getContentHeight();
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            final float scalingFactor = getScalingFactor();
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                final MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                final int left = Math.round(params.leftMargin * scalingFactor);
                final int top = Math.round(params.topMargin * scalingFactor);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            notifyScalableContent();
        }

        @Override
        protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
            return params instanceof MarginLayoutParams;
        }

        @Override
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        @Override
        protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
            return new MarginLayoutParams(params);
        }

        @Override
        public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new MarginLayoutParams(getContext(), attrs);
        }
    }
}
