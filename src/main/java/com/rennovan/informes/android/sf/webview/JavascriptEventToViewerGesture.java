package com.rennovan.informes.android.sf.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.content.overlays.MotionEventCache;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector;

import javax.inject.Inject;

/**
 * Called from javascript events, this class will pass along the touches to be handled by the viewer.
 * 
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler
{
    private final MotionEventCache _eventCache;
    private boolean _downEventSent = false;
    /**
     * This remembers a consumed mousedown until the next mouseup, so the whole tap stays with the
     * page.
     */
    private boolean _jsConsumed = false;
    @Inject
    FolioViewGestureDetector _centralGestureDetector;
    
    public JavascriptEventToViewerGesture(MotionEventCache cache)
    {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        this._eventCache = cache;
    }
    
    @Override
    public void onJSEvent(String type, int x, int y, boolean consumed)
    {
        // Event types other than mousedown and mouseup are ignored.
        if("mousedown".equals(type) && consumed){
            _jsConsumed = true;
        }
        
        if ("mouseup".equals(type))
        {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling mouseup so resetting. consumed? %s", consumed);
            // The tap is replayed to the viewer only when script consumed neither the down nor the
            // up: first the cached down, then the cached up. Both flags reset on every mouseup.
            if(!consumed && !_jsConsumed)
            {
                if(!_downEventSent)
                {
                    // we should send down event
                    sendTouchEvent(_eventCache.retrieveLatestDownEventForConsumption());
                }
                sendTouchEvent(_eventCache.retrieveLatestUpEventForConsumption());
            }
            _downEventSent = false;
            _jsConsumed = false;
        }
    }
    
    /**
     * Passes along the touch to the gesture detector.
     * @param event the event to send, or null to send nothing
     */
    private void sendTouchEvent(final MotionEvent event)
    {
        // A null from the cache sends nothing.
        if(event != null)
        {
            // Posts go to the main looper in order, so the down runs before the up. Each event is
            // recycled after dispatch, so the detector must not keep a reference to it.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    DpsLog.d(DpsLogCategory.JS_BRIDGE,
                            "Now sending MotionEvent[%d] w/ action=%d. [%f, %f]",
                            event.hashCode(),
                            event.getAction(),
                            event.getX(),
                            event.getY());
                    
                    //Send the event on to the gesture detector.
                   _centralGestureDetector.onTouchEvent(event);                    

                   //we don't need this event anymore
                   event.recycle();
                }
            
            });
        }
    }
}
