package com.rennovan.informes.android.sf.folioview.controller;

/**
 * Tracks the size of a grouping of windows around a central point.
 * 
 */
public class WindowSize
{
	// The center window location of the grouping; may be null.
	private WindowLocation _centerLocation;
	
	// For all locations, whether the location is enabled (so if one is specified in here
	// it means that the window is occupying that slot.)
	private final boolean[] _locations = new boolean[WindowLocation.values().length];
	
	public WindowSize()
	{
		// Java already zero-fills the array, so this only makes the start state explicit. The
		// center stays null until set.
		setLocationsToDisabled();
	}
	
	/**
	 * Sets the center window location in the grouping of windows
	 * @param location the new center location
	 */
	public void setCenterLocation(WindowLocation location)
	{
		_centerLocation = location;
	}
	
	public WindowLocation getCenterLocation()
	{
		return _centerLocation;
	}
	
	/**
	 * Sets all of the window locations to disabled
	 */
	public void setLocationsToDisabled()
	{
		for (WindowLocation location : WindowLocation.values())
		{
			_locations[location.ordinal()] = false;
		}
	}
	
	/**
	 * Sets all of the window locations to their initial lifecycle state enabled
	 * state, so that enabled ones get enabled and disabled ones get disabled
	 */
	public void setLocationsToInitialValues()
	{
		for (WindowLocation location : WindowLocation.values())
		{
			_locations[location.ordinal()] = location.isEnabled();
		}
	}
	
	/**
	 * Determines whether any of the window locations in this window size are enabled.
	 * @return true if there is an enabled window location, false if not
	 */
	public boolean containsEnabledWindowLocation()
	{
		boolean anyEnabled = false;
		
		// With no flags set the result is false.
		for (boolean isEnabled : _locations)
		{
			// First one wins here
			if (isEnabled)
			{
				anyEnabled = true;
				break;
			}
		}
			
		return anyEnabled;
	}
	
	/**
	 * Determines if there are any enabled locations to the right of the center location.
	 * 
	 * @return true if there is an enabled location on the right side
	 */
	public boolean containsEnabledRightSideWindowLocation()
	{
		return (_locations[WindowLocation.NEAR_RIGHT.ordinal()] || _locations[WindowLocation.FAR_RIGHT.ordinal()]);
	}
	
	/**
	 * Determines if there are any enabled locations to the left of the center location.
	 * 
	 * @return true if there is an enabled location on the left side
	 */
	public boolean containsEnabledLeftSideWindowLocation()
	{
		return (_locations[WindowLocation.NEAR_LEFT.ordinal()] || _locations[WindowLocation.FAR_LEFT.ordinal()]);
	}
	
	/**
	 * Copies the enabled state of all window locations in the other window size to this window
	 * size.
	 * @param otherWindowSize the other window size to use for copying the locations
	 */
	public void copyEnabledWindowLocations(WindowSize otherWindowSize)
	{
		for (WindowLocation location : WindowLocation.values())
		{
			// Only the flags are copied; this instance's center location is left unchanged.
			_locations[location.ordinal()] = otherWindowSize.get(location);
		}
	}
	
	/**
	 * Copies from the other window size the enabled state of the right-side window locations;
	 * the first enabled one becomes the center location of this window size.
	 * Note that this sets all the other window locations to be false.
	 * 
	 * @param otherWindowSize the window other to use for copying from
	 */
	public void copyEnabledRightWindowLocations(WindowSize otherWindowSize)
	{
		// The center is cleared first so the loop can pick the first enabled right-side location
		// in declaration order: NEAR_RIGHT if set, else FAR_RIGHT. If neither is set, the center
		// stays null.
		_centerLocation = null;
		
		for (WindowLocation location : WindowLocation.values())
		{
			switch (location)
			{
				case NEAR_RIGHT:
					
				case FAR_RIGHT:
				{
					boolean isEnabled = otherWindowSize.get(location);
					if (isEnabled && (_centerLocation == null))
					{
						_centerLocation = location;
					}
					
					// Copy the state straight across
					_locations[location.ordinal()] = isEnabled;
					break;
				}
				
				default:
				{
					_locations[location.ordinal()] = false;
				}
			}
		}
	}
	
	/**
	 * Copies from the other window size the enabled state of the left-side window locations;
	 * the first enabled one becomes the center location of this window size.
	 * Note that this sets all the other window locations to be false.
	 * 
	 * @param otherWindowSize the window other to use for copying from
	 */
	public void copyEnabledLeftWindowLocations(WindowSize otherWindowSize)
	{
		// The center is cleared first so the loop picks NEAR_LEFT if set, else FAR_LEFT. If
		// neither is set, it stays null.
		_centerLocation = null;
		
		for (WindowLocation location : WindowLocation.values())
		{
			switch (location)
			{
				case NEAR_LEFT:
					
				case FAR_LEFT:
				{
					boolean isEnabled = otherWindowSize.get(location);
					if (isEnabled && (_centerLocation == null))
					{
						_centerLocation = location;
					}
					
					// Copy the state straight across
					_locations[location.ordinal()] = isEnabled;
					break;
				}
				
				default:
				{
					_locations[location.ordinal()] = false;
				}
			}
		}
	}
	
	/**
	 * Consumes the window locations around the vertical slice: for a side center location only
	 * that location is kept, for the in-view center the in-view and vertical locations get enabled.
	 */
	public void consumeVerticalSlice()
	{
		// A null center makes this switch throw NullPointerException. A vertical center such as
		// NEAR_DOWN throws IllegalStateException.
		switch(_centerLocation)
		{
		case NEAR_RIGHT:
		case FAR_RIGHT:
		case NEAR_LEFT:
		case FAR_LEFT:
			// Common code for getting rid of the other placements
			{
				// The center's own flag is kept as it was, not forced on.
				int centerLocation = _centerLocation.ordinal();
				// Clear all locations except the center one
				for (int index = 0; index < _locations.length; ++index)
				{
					if (index != centerLocation)
					{
						_locations[index] = false;
					}
				}
			}
			break;
		case IN_VIEW:
			// The vertical locations are forced on whatever their previous flags were, and the
			// horizontal ones are cleared.
			for (int index = 0; index < _locations.length; ++index)
			{
				WindowLocation location = WindowLocation.values()[index];
				
				switch(location)
				{
				case IN_VIEW:
				case NEAR_DOWN:
				case NEAR_UP:
				case FAR_DOWN:
				case FAR_UP:
				{
					_locations[index] = true;
					break;
				}
				
				default:
				{
					// Disable all the horizontal ones
					_locations[index] = false;
				}
				}
			}
			break;
		default:
			throw new IllegalStateException("Unsupported location for vertical slice " + _centerLocation);
		}
	}
	/**
	 * Consumes the remaining window locations around the vertical slice.
	 * 
	 * @param tempIndices inout: a two-element array where the range of enabled 
	 * values that are left are put. If there is no consumable range then both elements 
	 * will be -1. Otherwise the first value is lowest and the second value is highest.
	 * @param pageOfFolio the page in the folio that is the offset index
	 * @param lowestIndex the inclusive lowest index in a range
	 * @param highestIndex the inclusive highest index in a range
	 */
	public void unconsumeAroundVerticalSlice(int[] tempIndices,
													int pageOfFolio,
													int lowestIndex,
													int highestIndex)
	{
		// Requires a non-null center and a tempIndices array of at least two elements.
		switch(_centerLocation)
		{
		case NEAR_RIGHT:
		case FAR_RIGHT:
		case NEAR_LEFT:
		case FAR_LEFT:
			{
				// Clear all locations except the center one
				int centerLocation = _centerLocation.ordinal();
				for (int index = 0; index < _locations.length; ++index)
				{	
					if (index != centerLocation)
					{
						_locations[index] = false;
					}
					else
					{
						if (_locations[index])
						{
							// For a side center the range is the single page pageOfFolio, and
							// lowestIndex and highestIndex are not checked.
							tempIndices[0] = pageOfFolio;
							tempIndices[1] = pageOfFolio;
						}
						else
						{
							// Not consuming anything, something already consumed it
							tempIndices[0] = -1;
							tempIndices[1] = -1;
						}
					}
				}
			}
			break;
		case IN_VIEW:
			/**
			 * Use the page of the folio, but also add the 
			 * offset for the location.
			 */
			tempIndices[0] = pageOfFolio;
			tempIndices[1] = pageOfFolio;;
			
			for (int index = 0; index < _locations.length; ++index)
			{
				if (_locations[index])
				{
					WindowLocation location = WindowLocation.values()[index];
					
					switch(location)
					{
					case IN_VIEW:
					case NEAR_DOWN:
					case NEAR_UP:
					case FAR_DOWN:
					case FAR_UP:
					{
						// Use the distance from center location as a position
						int pageOfLocation = pageOfFolio + location.getDistanceFromInView();
						// We use only one range of continuous pages here
						_locations[index] = _locations[index] && 
											((pageOfLocation >= lowestIndex) && 
											 (pageOfLocation <= highestIndex));
						
						// If it's still enabled, figure out the range
						if (_locations[index])
						{
							// else-if is enough because the range starts as one page and only
							// widens, so no page can lie both below the minimum and above the
							// maximum.
							if (pageOfLocation < tempIndices[0])
							{
								tempIndices[0] = pageOfLocation;
							}
							else if (pageOfLocation > tempIndices[1])
							{
								tempIndices[1] = pageOfLocation;
							}
						}
						break;
					}
					
					default:
					{
						// Disable all the horizontal ones
						_locations[index] = false;
					}
					}
				}
			}
			if (!containsEnabledWindowLocation())
			{
				// Not consuming anything, something already consumed it or it is out of range
				tempIndices[0] = -1;
				tempIndices[1] = -1;
			}
			break;
		default:
			throw new IllegalStateException("Unsupported location for vertical slice " + _centerLocation);
		}
	}
	
	/**
	 * Consumes the remaining window locations around the horizontal slice.
	 * 
	 * @param tempIndices inout: a two-element array where the range of enabled values 
	 * that are left are put; the first value is lowest and the second value is highest.
	 * @param pageOfFolio the page in the folio that is the offset index
	 * @param lowestIndex the inclusive lowest index in a range
	 * @param highestIndex the inclusive highest index in a range
	 */
	public void unconsumeAroundHorizontalSlice(int[] tempIndices,
											   int pageOfFolio,
											   int lowestIndex,
											   int highestIndex)
	{
		switch(_centerLocation)
		{
		case NEAR_RIGHT:
		case FAR_RIGHT:
		case NEAR_LEFT:
		case FAR_LEFT:
		case IN_VIEW:
		{
			// Here pageOfFolio is treated as the page of the center location, not of IN_VIEW.
			tempIndices[0] = pageOfFolio;
			tempIndices[1] = pageOfFolio;;
			
			for (int index = 0; index < _locations.length; ++index)
			{
				// Only flags that are already set are examined, so the bounds check can clear
				// locations but never turn one on.
				if (_locations[index])
				{
					WindowLocation location = WindowLocation.values()[index];
					
					switch(location)
					{
					case NEAR_RIGHT:
					case FAR_RIGHT:
					case NEAR_LEFT:
					case FAR_LEFT:
					case IN_VIEW:
					{
						// Position relative to the center location
						int pageOfLocation = location.getDistanceFromInView() + pageOfFolio -
											 _centerLocation.getDistanceFromInView();
						// We use only one range of continuous pages here
						_locations[index] = _locations[index] && 
											((pageOfLocation >= lowestIndex) && 
											 (pageOfLocation <= highestIndex));
						
						// If it's still enabled, figure out the range
						if (_locations[index])
						{
							if (pageOfLocation < tempIndices[0])
							{
								tempIndices[0] = pageOfLocation;
							}
							else if (pageOfLocation > tempIndices[1])
							{
								tempIndices[1] = pageOfLocation;
							}
						}
						break;
					}
					
					default:
					{
						// Disable all the other ones (including near up/down)
						_locations[index] = false;
					}
					}
				}
			}
			break;
		}
		
		default:
			throw new IllegalStateException("Unsupported location for horizontal slice " + _centerLocation);
		}
	}
	
	
	/**
	 * Disables in this window size those locations that are enabled in the passed-in one.
	 * 
	 * @param otherWindowSize the other window size with the locations to disable
	 */
	public void disableFrom(WindowSize otherWindowSize)
	{
		// Set subtraction: locations disabled in the other window size are left unchanged here.
		for (WindowLocation location : WindowLocation.values())
		{
			if (otherWindowSize.get(location))
			{
				_locations[location.ordinal()] = false;
			}
		}
	}

	/**
	 * Gets the enabled flag for the specified window location
	 * @param location the location to check the state for
	 * @return true if the location is enabled
	 */
	public boolean get(WindowLocation location)
	{
		return _locations[location.ordinal()];
	}
	
	/**
	 * Sets the enabled flag for the specified window location
	 * @param location the location to set the state for
	 * @param enabled whether the location should be enabled
	 */
	public void set(WindowLocation location, boolean enabled)
	{
		_locations[location.ordinal()] = enabled;
	}
}
