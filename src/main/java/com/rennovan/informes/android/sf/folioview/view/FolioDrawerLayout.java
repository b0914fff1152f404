package com.rennovan.informes.android.sf.folioview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;

public class FolioDrawerLayout extends DrawerLayout {
    /**
     * Resolved once at class load from the application context, converted to rounded pixels. The
     * application context must exist before this class is first used.
     */
    static private final int SWIPE_OPEN_THRESHOLD = Math.round(MainApplication.getAppContext().getResources().getDimension(R.dimen.drawer_swipe_open_threshold));
    private DpsDrawerListener _drawerListener = null;
    private boolean _forceConsumeGesture = false;

    public FolioDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires setDrawerListener with a DpsDrawerListener first, or the listener call throws
     * NullPointerException.
     */
    @Override
    public void openDrawer(int gravity) {
        super.openDrawer(gravity);
        _drawerListener.onDrawerOpening(gravity);
    }

    @Override
    public void setDrawerListener(DrawerListener listener) {
        super.setDrawerListener(listener);
        // Any listener that is not a DpsDrawerListener throws ClassCastException here.
        _drawerListener = (DpsDrawerListener)listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consume = false; // default is to NOT consume motion event
        // test for case in which drawer is not yet open, and swipe starts near left edge of screen
        if(ev.getAction() == MotionEvent.ACTION_DOWN && ev.getRawX() < SWIPE_OPEN_THRESHOLD){
            // Force the drawer to take the gesture when a swipe starts near the left edge of the screen.
            _forceConsumeGesture = true;
        }

        if (_forceConsumeGesture || isDrawerVisible(Gravity.LEFT)) {
            // stop forcing once the gesture ends
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                _forceConsumeGesture = false;
            } else {
                _forceConsumeGesture = true;
            }
            super.onTouchEvent(ev); // for normal performance (opening and closing)
            consume = true; // consume motion event
        }
        return consume;   // touch events are not passed on to the views behind the drawer
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the left drawer is hidden, touches are never intercepted from children.
        if (!isDrawerVisible(Gravity.LEFT)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measure with exact specs so that the drawer fills the screen.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),  MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

  /**
   * onDrawerOpening fires only for openDrawer calls, right after the open is requested, not for
   * swipe opens.
   */
  static public abstract class DpsDrawerListener extends SimpleDrawerListener {

    abstract public void onDrawerOpening(int gravity);
  }
}
