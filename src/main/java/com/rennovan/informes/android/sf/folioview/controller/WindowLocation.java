package com.rennovan.informes.android.sf.folioview.controller;

import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;

/**
 * An enum tracking a content view's window location: whether the view is in view, near, or far
 * away from the current view, along with its lifecycle state.
 * 
 */
public enum WindowLocation
{
	// Where are we in relation to "center stage"?
	IN_VIEW(IContentLifecycle.LifecycleState.IN_VIEW,
			   0,
			   0,
			   true),
	/**
	 * Declaration order matters. WindowSize indexes its flags by ordinal, and its one-side copy
	 * methods take the first enabled constant as center, so NEAR precedes FAR. Right and down have
	 * positive distances, left and up negative; near is 1 away and far 2. For example, NEAR_DOWN
	 * maps to one page after IN_VIEW in a vertical slice.
	 */
	NEAR_RIGHT(IContentLifecycle.LifecycleState.NEAR,
				  1,
				  0,
				  true),
	NEAR_DOWN(IContentLifecycle.LifecycleState.NEAR,
				 1,
				 1,
				 true),
	NEAR_LEFT(IContentLifecycle.LifecycleState.NEAR,
				 -1,
				 2,
				 true),
	NEAR_UP(IContentLifecycle.LifecycleState.NEAR,
			   -1,
			   3,
			   true),
	FAR_RIGHT(IContentLifecycle.LifecycleState.FAR,
				 2,
				 0,
				 true),
	FAR_DOWN(IContentLifecycle.LifecycleState.FAR,
				2,
				1,
				true),
	FAR_LEFT(IContentLifecycle.LifecycleState.FAR,
				-2,
				2,
				true),
	FAR_UP(IContentLifecycle.LifecycleState.FAR,
			  -2,
			  3,
			  true);
	
	private final IContentLifecycle.LifecycleState _initialState;
	/**
	 * Enum constants are single JVM-wide instances, so this mutable state is shared by every user
	 * of the constant. reset() restores the state given in the declaration.
	 */
	private IContentLifecycle.LifecycleState _state;
	// Signed distance away from the window in view.
	private final int _distanceFromCenter;
	// Sub-priority of this location among locations at the same distance
	private final int _subPriorityWithinWindow;
	// Whether this location is enabled by default.
	private final boolean _enabled;
	
	WindowLocation(IContentLifecycle.LifecycleState state, 
			   	   int distanceFromCenter, 
			   	   int subPriorityWithinWindow,
			       boolean enabled)
	{
		_initialState = state;
		_state = state;
		_distanceFromCenter = distanceFromCenter;
		_subPriorityWithinWindow = subPriorityWithinWindow;
		_enabled = enabled;
	}
	
	/**
	 * Gets the current lifecycle state for this window location
	 * @return current state for window location
	 */
	public IContentLifecycle.LifecycleState getLifecycleState()
	{
		return _state;
	}
	
	/**
	 * Sets the current lifecycle state for this window location
	 * @param state the current state for the window location
	 */
	public void setLifecycleState(IContentLifecycle.LifecycleState state)
	{
		_state = state;
	}
	
	/**
	 * Gets the distance of this window location from the in-view window location
	 * @return window location distance
	 */
	public int getDistanceFromInView()
	{
		return _distanceFromCenter;
	}
	
	/**
	 * Gets the sub-priority of this window location within its window grouping
	 * @return the particular window location's sub-priority rank within a window grouping
	 */
	public int getSubPriorityWithinWindow()
	{
		return _subPriorityWithinWindow;
	}
	
	/**
	 * Determines whether the window location is enabled by default.
	 * @return true if the window location is enabled, false if not
	 */
	public boolean isEnabled()
	{
		return _enabled;
	}
	
	/**
	 * Set the current lifecycle state value back to its initial creation state
	 */
	public void reset()
	{
		_state = _initialState;
	}
}
