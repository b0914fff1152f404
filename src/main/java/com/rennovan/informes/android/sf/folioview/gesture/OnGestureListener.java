package com.rennovan.informes.android.sf.folioview.gesture;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * This interface is similar to android's {@link GestureDetector.OnGestureListener}
 * but differs when it comes to scrolling.  Instead of doing scrolling on
 * {@link GestureDetector.OnGestureListener#onScroll}, it's done on {@link OnGestureListener#doScroll}.
 * {@link OnGestureListener#canScroll} lets each view say whether it wants to scroll, and
 * {@link OnGestureListener#allowScroll} allows a view to cap the amount of scrolling it actually
 * wants.
 *
 * @see {@link GestureStack} for how the chain of events is processed.
 */
public interface OnGestureListener {
	
	/* A Point used as an x/y vector. */
	public class Vector2D extends Point {
		/**
		 * Builds a vector from raw x and y offsets.
		 */
		public Vector2D(int x, int y) {
			super(x,y);
		}
		
		/**
		 * Copies the coordinates, so changing the new vector leaves v unchanged.
		 */
		public Vector2D(Vector2D v) {
			super(v.x,v.y);
		}
	}
	
	/**
	 * Holds what a listener reports from canScroll. Both vectors start at (0,0) and are filled in
	 * by the listener that wants to scroll.
	 */
	public class ScrollDescriptor {
		public Vector2D delta = new Vector2D(0,0);
		public Vector2D consumed = new Vector2D(0,0);
	}
	
    /**
     * See {@link GestureDetector.OnGestureListener#onDown}.
     *
     * @param event
     * @return Whether the event was consumed by this component.
     */
	public boolean onDown(MotionEvent event);
	
	/**
	 * Called when the pointer goes up.
	 */
	public boolean onUp(MotionEvent event);

	/**
	 * Determines if this view wants to perform a scroll.  Views are expected to fill out
	 * {@link ScrollDescriptor} or return null if they don't want to scroll.
	 *
     * After a view returns non-null then {@link OnGestureListener#doScroll} is called
     * on that view.
	 *
	 * @param distance	The x/y vector requested to be scrolled.
	 * @return If this view wants to scroll.
	 */
	public ScrollDescriptor canScroll(Vector2D distance);
	
	/**
	 * Returns the part of the requested distance this view allows to be scrolled.
	 */
	public Vector2D allowScroll(Vector2D distance);
	
	/**
	 * Last chance for a view to do its thing then pass on the vector to the next view.
	 */
	public Vector2D doScroll(Vector2D distance, Vector2D point, ScrollDescriptor sd);
    
    /**
     * See {@link GestureDetector.OnGestureListener#onFling}.
     */    
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /**
     * See {@link GestureDetector.OnGestureListener#onLongPress}.
     */
    public void onLongPress(MotionEvent event);

    /**
     * See {@link GestureDetector.OnGestureListener#onShowPress}.
     */
    public void onShowPress(MotionEvent event);

    /**
     * See {@link GestureDetector.OnGestureListener#onSingleTapUp}.
     */
    public boolean onSingleTapUp(MotionEvent event);

    /**
     * Called to reset the gesture state when a gesture is cancelled.
     */
    public void onCancel();

    /**
     * Convenience implementation of {@link OnGestureListener} and
     * {@link GestureDetector.OnDoubleTapListener}, which
     * implements all methods and do nothing. This means clients can implement instances
     * of this interface, and only have to implement subsets of the methods that are relevant.
     * 
     */
    public class SimpleOnGestureListener implements OnGestureListener,
        GestureDetector.OnDoubleTapListener {
        /**
         * Returning false leaves the event unconsumed, so the default handles no gesture.
         */
        public boolean onDown(MotionEvent event) {
            return false;
        }

        public void onShowPress(MotionEvent event) {
        }

        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        public void onLongPress(MotionEvent event) {
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }

		public boolean onUp(MotionEvent event) {
			return false;
		}

		public void onCancel() {
			
		}

		/**
		 * Returning null opts out of scrolling, so doScroll is not called on this listener.
		 */
		public ScrollDescriptor canScroll(Vector2D distance) {
			return null;
		}
		
		/**
		 * Allows the whole request by returning the same instance it was given. Changing the
		 * result therefore changes the caller's vector.
		 */
		public Vector2D allowScroll(Vector2D distance) {
			return distance;
		}

		/**
		 * Returns null rather than a leftover vector, so the caller must handle a null result.
		 */
		public Vector2D doScroll(Vector2D distance, Vector2D point,
				ScrollDescriptor sd) {
			// Nothing.
			return null;
		}
    }
}
