/*
 * Tracks where a piece of content sits relative to the screen, whether it has focus and whether it
 * is ready to display, and derives a load priority from its type and position. Each lifecycle
 * callback overwrites one state field. onFar, onNear and onInView also refresh the priority,
 * onExitFar clears it, and onOutside leaves it unchanged. Every public method is synchronized on
 * the instance.
 */
package com.rennovan.informes.android.sf.content.delegates;

import com.rennovan.informes.android.sf.content.IContent;
import com.rennovan.informes.android.sf.content.LoadPriority;

/**
 * An object representing the lifecycle states associated with a piece of content.
 */
public class ContentLifecycleDelegate implements IContentLifecycle
{
    /**
     * Null until the first onFar, onNear or onInView call, and null again after onExitFar.
     */
    protected LoadPriority _loadPriority;

    protected LifecycleState _state = LifecycleState.OUTSIDE;
    protected boolean _isFocused = false;

    protected OnReadyToDisplayListener _readyToDisplayListener = null;

    protected boolean _readyToDisplay = false;

    protected final IContent _content;

    protected final LoadPriority.ContentType _contentType;

    /**
     * Creates a new instance of content lifecycle delegate
     * @param content the content this delegate belongs to
     * @param contentType the type of the content, used for its load priority
     */
    public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType)
    {
        _content = content;
        _contentType = contentType;
    }

    @Override
    public synchronized void onOutside()
    {
        _state = LifecycleState.OUTSIDE;
    }

    @Override
    public synchronized void onFar(int subPriority)
    {
        _state = LifecycleState.FAR;
        updateLoadPriority(subPriority);
    }

    @Override
    public synchronized void onNear(int subPriority)
    {
        _state = LifecycleState.NEAR;
        updateLoadPriority(subPriority);
    }

    @Override
    public synchronized void onInView()
    {
        _state = LifecycleState.IN_VIEW;
        // Content in view always gets sub-priority 0.
        updateLoadPriority(0);
    }

    @Override
    public synchronized void onExitFar()
    {
        _state = LifecycleState.EXIT_FAR;
        _loadPriority = null;
    }

    @Override
    public synchronized void onFocus()
    {
        _isFocused = true;
    }

    @Override
    public synchronized void onUnfocus()
    {
        _isFocused = false;
    }

    @Override
    public synchronized LifecycleState getLifecycleState()
    {
        return _state;
    }

    @Override
    public synchronized boolean isFocused()
    {
        return _isFocused;
    }

    @Override
    public synchronized void setReadyToDisplay(boolean readyToDisplay)
    {
        // Only a real change notifies the listener, so passing the current value does nothing,
        // including false on a new delegate. The listener runs while this object's lock is held.
        if (_readyToDisplay != readyToDisplay)
        {
            _readyToDisplay = readyToDisplay;

            if (_readyToDisplayListener != null)
            {
                _readyToDisplayListener.onReadyToDisplay(_content, readyToDisplay);
            }
        }
    }

    public synchronized LoadPriority getLoadPriority()
    {
        return _loadPriority;
    }

    @Override
    public synchronized void setOnReadyToDisplayListener(OnReadyToDisplayListener listener)
    {
        _readyToDisplayListener = listener;
    }

    @Override
    public synchronized boolean isReadyToDisplay()
    {
        return _readyToDisplay;
    }

    protected void updateLoadPriority(int lifecyclePriority)
    {
        // Reuses the existing object when type, state and sub-priority all match. For example, two
        // onNear(3) calls in a row keep the same instance, and a later onNear(2) builds a new one.
        if (_loadPriority == null || _loadPriority.getContentType() != _contentType || _loadPriority.getLifecycleState() != _state || _loadPriority.getSubPriority() != lifecyclePriority)
        {
            _loadPriority = new LoadPriority(_contentType, _state, lifecyclePriority);
        }
    }
}
