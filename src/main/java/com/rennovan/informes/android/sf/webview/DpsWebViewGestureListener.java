/*
 * Routes gestures from the viewer's gesture detector into a web view floating above the viewer. A
 * tap on a hidden view asks it to load its content, and a tap on an interactive view is replayed
 * inside it. canScroll decides, while a drag is under way, whether the web view can still scroll
 * in the drag's main direction and records the answer as the web view's GestureTarget. doScroll
 * then turns the cached down event into a move event offset by the shift. The web view's gesture
 * target and its latest cached down event are the state these calls share, so canScroll must run
 * before doScroll within a gesture.
 */
package com.rennovan.informes.android.sf.webview;

import android.view.MotionEvent;
import android.view.View;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.analytics.UrlDestination;
import com.rennovan.informes.android.sf.content.overlays.web.WebOverlayView;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.WebviewOverlay;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener.ScrollDescriptor;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener.SimpleOnGestureListener;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener.Vector2D;
import com.rennovan.informes.android.sf.utils.UriUtils;

import javax.inject.Inject;

/**
 * This class will handle basic gestures feeded by the
 * FolioViewGestureDetector in the FolioViewer.
 * 
 */
public class DpsWebViewGestureListener extends SimpleOnGestureListener
{
    
    /** The web view whose gestures this listener handles */
    private final DpsAbstractWebView _dpsWebView;
    /**
     * Filled from the application graph in the constructor; read only when a tap on a hidden web
     * overlay loads an http URI.
     */
    @Inject
    TrackerService _trackerService;
    
    DpsWebViewGestureListener(DpsAbstractWebView dpsWebView)
    {
        this._dpsWebView = dpsWebView;
        // Injection happens here rather than through a provider, so _trackerService is set before
        // any gesture callback can run.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
    
    @Override
    public boolean onDown(MotionEvent evt)
    {
        // Web overlays restart their tracker on every down event, before the return value is
        // decided.
        if(_dpsWebView instanceof WebOverlayView){
            ((WebOverlayView)_dpsWebView).getTracker().trackStart(false);
        }
        // Claims the gesture when the view is hidden, so the next tap can load it, or when user
        // interaction is enabled; otherwise the down is left to the viewer.
        return _dpsWebView.getVisibility() != View.VISIBLE || _dpsWebView.isUserInteractionEnabled();
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        boolean consumed = false;
        final int visibility = _dpsWebView.getVisibility();
        // A hidden view always consumes the tap, even when loadContent returns false; only a
        // successful load of a WebOverlayView with an http URI is reported as a URL click.
        if (visibility != View.VISIBLE)
        {
            if(_dpsWebView.loadContent() && _dpsWebView instanceof WebOverlayView){
                WebviewOverlay overlay = ((WebOverlayView)_dpsWebView).getFolioOverlay();
                if(UriUtils.isHttpUri(overlay.uri)){
                    _trackerService.trackURLClicks(overlay.uri.toString(), UrlDestination.IN_WEB_VIEWER, overlay.id, OverlayType.WEBVIEW);
                    }
                }
            consumed = true;
        }
        else if(_dpsWebView.isUserInteractionEnabled())
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "received single tap.");
            
            // Without a cached down event there is nothing for the web view to replay, so the tap
            // is left unconsumed.
            if(_dpsWebView.getLatestDownEvent() != null)
            {
                _dpsWebView.consumeSingleTap();
                consumed = true;
            }
        }
        
        return consumed;
    }
    
    @Override
    public ScrollDescriptor canScroll(Vector2D delta)
    {
        ScrollDescriptor rval = null;
        
        // A null result means the web view does not want this scroll step and the viewer keeps it.
        if(_dpsWebView.isUserInteractionEnabled() && _dpsWebView.getLatestDownEvent() != null)
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView canScroll [%d, %d]", delta.x, delta.y);
            // Once CENTRAL is set, every later step of the gesture goes to the viewer. WEBVIEW or
            // UNKNOWN is evaluated again on each call, so the web view can give up the gesture
            // when it reaches an edge.
            if(_dpsWebView.getGestureTarget() != GestureTarget.CENTRAL)
            {
                Vector2D intendedDelta = intendedShift(delta.x, delta.y);
                
                // A zero intended shift means the web view has no room left in the dominant
                // direction.
                if(intendedDelta.x == 0 && intendedDelta.y == 0)
                {
                    _dpsWebView.setGestureTarget(GestureTarget.CENTRAL);
                }
                else
                {
                    _dpsWebView.setGestureTarget(GestureTarget.WEBVIEW);
                    
                    // The whole delta is reported as consumed so the viewer does not move, while
                    // delta carries the clamped amount the web view will actually scroll.
                    rval = new ScrollDescriptor();
                    rval.consumed.x = delta.x;
                    rval.consumed.y = delta.y;
                    rval.delta.x = intendedDelta.x;
                    rval.delta.y = intendedDelta.y;
                }
                
                DpsLog.d(DpsLogCategory.WEBVIEW,
                        "in canScroll, gesture target assigned was: %s",
                        _dpsWebView.getGestureTarget());
            }
            else
            {
                DpsLog.d(DpsLogCategory.WEBVIEW, 
                        "returning no scroll, as we know gesture target is CENTRAL");
            }
            
        }
        
        return rval;
    }
    
    @Override
    public Vector2D allowScroll(Vector2D delta)
    {
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", delta.x, delta.y);
        
        return delta;
    }
    
    @Override
    public Vector2D doScroll(Vector2D delta, Vector2D shift, ScrollDescriptor descriptor)
    {
        DpsLog.d(
                DpsLogCategory.WEBVIEW,
                "WebOverlayView doScroll delta [%d, %d], " +
                        "scroll [%d, %d] " + "descriptor [[%d, %d], [%d, %d]]",
                delta.x,
                delta.y,
                shift.x,
                shift.y,
                descriptor.consumed.x,
                descriptor.consumed.y,
                descriptor.delta.x,
                descriptor.delta.y);
        
        // Only a WEBVIEW target forwards the move, because canScroll returns a descriptor only in
        // that case.
        if(_dpsWebView.getGestureTarget() == GestureTarget.WEBVIEW)
        {
            /*
             * Create a motion event out of the latest cached down event.
             * Set the location to be the location of the cached
             * MotionEvent, plus the shift.
             */
            MotionEvent motionEvent = MotionEvent.obtain(_dpsWebView.getLatestDownEvent());
            // The copy keeps the cached down event unchanged. For example, a down at (100, 400)
            // with shift (0, -50) becomes a move at (100, 350).
            motionEvent.setLocation(_dpsWebView.getLatestDownEvent().getX() + shift.x,
                    _dpsWebView.getLatestDownEvent().getY() + shift.y);
            motionEvent.setAction(MotionEvent.ACTION_MOVE);
            _dpsWebView.consumeDownEvent();
            
            _dpsWebView.consumeTouchEvent(motionEvent);
        }
        else
        {
            DpsLog.e(
                    DpsLogCategory.WEBVIEW,
                    "Not sure how we got to doScroll with a target of [%s], " +
                            "as canScroll should only return a value if target is WEBVIEW.",
                    _dpsWebView.getGestureTarget());
        }
        
        // The shift is passed back to the detector unchanged.
        return shift;
    }
    
    /**
     * Determines the number of pixels the web view intends to shift, given
     * a desired delta move [as per consumed[x,y] and delta[x,y] fields in
     * FolioViewGestureDetector.canScroll(Vector2d) and FolioViewGestureDetector.allowScroll(Vector2d)].
     * Obviously, if the values returned are 0, the web view will not scroll.
     * 
     * @param inX - The desired x-axis delta move.
     * @param inY - The desired y-axis delta move.
     * @return A 2D vector model. x and y values are the number of pixels below and to the right that
     * the WebView intends to move. [0, 0] === 0 move.
     */
    private Vector2D intendedShift(int inX, int inY)
    {
        // Stays [0, 0] whenever the web view has no room in the chosen direction, which makes
        // canScroll hand the gesture to the viewer.
        Vector2D rval = new Vector2D(0, 0);
        float slope;
        
        // The axis is chosen by the slope |dY/dX|. A pure vertical drag gets the largest float, so
        // it always counts as vertical. A zero delta gets slope 1 and falls into the horizontal
        // branch, where it reaches the error log.
        if (inX != 0)
        {
            slope = Math.abs((float) inY / (float) inX);
        }
        else if (inY != 0)
        {
            slope = Float.MAX_VALUE;
        }
        else
        {
            slope = 1f;
        }
        
        DpsLog.d(
                DpsLogCategory.WEBVIEW,
                "MOVE DETAILS " +
                        "dX=%d, dY=%d slope=%f, availYUp=%d, " +
                        "availYDown=%d, availXLeft=%d, " +
                        "availXRight=%d", inX, inY, slope,
                -_dpsWebView.getVerticalScrollOffset(),
                _dpsWebView.getVerticalScrollRange()
                        - (_dpsWebView.getVerticalScrollExtent() + _dpsWebView.getVerticalScrollOffset()),
                -_dpsWebView.getHorizontalScrollOffset(),
                _dpsWebView.getHorizontalScrollRange()
                        - (_dpsWebView.getHorizontalScrollOffset() + _dpsWebView.getHorizontalScrollExtent()));
        
        // A slope greater than 1 is treated as vertical. For example, delta (10, -30) gives slope
        // 3; with a vertical offset of 20, rval.y = max(-30, -20) = -20, so the view can scroll up
        // only to its top.
        if(slope > 1){
            int hasScrolled = _dpsWebView.getVerticalScrollOffset();
            if(inY < 0){
                // Finger DOWN / scrolling UP
                if(hasScrolled > 0){
                    rval.y = Math.max(inY, -hasScrolled);
                    DpsLog.d(DpsLogCategory.WEBVIEW,
                            "Finger DOWN / scrolling UP. " +
                            "Intending %d based on allowed of %d and available of %d.",
                            rval.y, inY, -hasScrolled);
                }
            }
            else if (inY > 0){
                int verticalExtent = _dpsWebView.getVerticalScrollExtent();
                int contentHeight = _dpsWebView.getVerticalScrollRange();
                
                // Room below equals range minus (extent + offset). With extent 800, offset 300 and
                // range 1200, availDown is 100, so a request of 150 is clamped to 100.
                if(verticalExtent + hasScrolled  < contentHeight){
                    int availDown = contentHeight - (verticalExtent + hasScrolled);
                    // Finger UP / scrolling DOWN
                    rval.y = Math.min(inY, availDown);
                    DpsLog.d(DpsLogCategory.WEBVIEW,
                            "Finger UP / scrolling DOWN. " +
                            "Intending %d based on allowed of %d and available of %d.",
                            rval.y, inY, availDown);
                }
            }
            else{
                DpsLog.e(DpsLogCategory.WEBVIEW,
                        "WebOverlayView is being asked to move in a y direction, because slope " +
                        "is > 1 [%f], yet dY=0.", slope);
            }
        }
        else {
            // A slope of exactly 1, a 45-degree drag, is handled as horizontal.
            int hasScrolledRight = _dpsWebView.getHorizontalScrollOffset();
            
            if(inX < 0){
                // Finger RIGHT / scrolling LEFT
                if(hasScrolledRight > 0){
                    rval.x = Math.max(inX, -hasScrolledRight);
                    DpsLog.d(DpsLogCategory.WEBVIEW,
                            "Finger RIGHT / scrolling LEFT. "
                            + "Intending %d based on allowed of %d and available of %d.",
                            rval.x, inX, -hasScrolledRight);
                }
            }
            else if(inX > 0){
                int horizontalExtent = _dpsWebView.getHorizontalScrollExtent();
                int contentHorizontalExtent = _dpsWebView.getHorizontalScrollRange();
                
                // Same clamp as the vertical case: room to the right equals horizontal range minus
                // (extent + offset), and a request larger than that is cut down to it.
                if(horizontalExtent + hasScrolledRight < contentHorizontalExtent){
                    int availRight = contentHorizontalExtent - (horizontalExtent + hasScrolledRight);
                    // Finger LEFT / scrolling RIGHT
                    rval.x = Math.min(inX, availRight);
                    DpsLog.d(DpsLogCategory.WEBVIEW,
                            "Finger RIGHT / scrolling LEFT. " +
                            "Intending %d based on allowed of %d and available of %d.",
                            rval.x, inX, availRight);
                }
            }
            else {
                // Reached only when both inputs are zero, since only that case gives slope 1
                // together with dX = 0.
                DpsLog.e(DpsLogCategory.WEBVIEW,
                        "WebOverlayView is being asked to move in an x direction, because slope is " +
                        "< 1 [%f], yet dX=0.", slope);
            }
        }
        
        return rval;
    }
}
