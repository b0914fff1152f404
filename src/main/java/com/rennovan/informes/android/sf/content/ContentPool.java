package com.rennovan.informes.android.sf.content;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import java.util.HashMap;
import java.util.Stack;

/**
 * Static recycling pools for IContent, one stack per exact runtime class. They are shared across
 * the whole process and every access locks on the map.
 */
public class ContentPool
{
    private static class ContentPoolStack extends Stack<IContent>
    {
        private static final long serialVersionUID = 42;
        
        private static final int DEFAULT_MAX_POOL_SIZE = 3;
        
        private int _maxPoolSize =  DEFAULT_MAX_POOL_SIZE;
        
        @Override
        public IContent push(IContent item)
        {
            // Once the stack holds _maxPoolSize items (3 by default), the item is not stored, null
            // is returned and the content is simply not pooled.
            return (size() >= _maxPoolSize) ? null : super.push(item);
        }
        
        public void setMaxPoolSize(int maxPoolSize)
        {
            // Negative values are clamped to 0, which disables pooling for this class.
            _maxPoolSize = (maxPoolSize <= 0) ? 0 : maxPoolSize;
            
            // Shrinking discards the most recently pushed items first. For example, with size 3
            // and a new max of 1, two pops happen.
            while (size() > _maxPoolSize) 
            {
                pop();
            }
            
            ensureCapacity(_maxPoolSize);
        }
    }
    
    private static final HashMap<Class<?>, ContentPoolStack> _returnedContent =
            new HashMap<Class<?>, ContentPoolStack>();

    /**
     * Returns the given content to the pool. The view wrapper, if there is one, must have already been detached from its
     * parent view.
     */
    public static void returnContent(final IContent content)
    {
        // content must not be null. The view must already be detached from any parent.
        if (content.getView().getParent() != null)
        {
            throw new IllegalArgumentException(
                    "Content made available for recycling must not be attached to a parent view.");
        }

        // The lifecycle delegate is used to reset the state of all views in the following callback methods, using
        // the standard protocol that it uses whenever views are moving away from being in scope of interest.
        // Note that only reusable views need to be handled here...other content should, when appropriate, always
        // be implementing IContent such that these lifecycle callbacks can be delegated to inner contents, if any
        content.getLifecycleDelegate().onExitFar();

        // put view into recycling pool
        Class<?> returnedClass = content.getClass();
        // The lifecycle reset above runs outside the lock. It runs even when the stack is full and
        // the content ends up not pooled.
        synchronized (_returnedContent)
        {
            // Keyed by exact class, so a subclass gets its own stack.
            ContentPoolStack stack = _returnedContent.get(returnedClass);
            if (stack == null)
            {
                stack = new ContentPoolStack();
                _returnedContent.put(returnedClass, stack);
            }

            stack.push(content);
        }

        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Making content of class type %s available for later reuse.",returnedClass);
    }

    /**
     * Attempts to retrieve a previously-returned content having the requested class.
     * 
     * @param contentClass Class of content desired
     * @return A matching, previously returned content, or null if one is not available
     */
    public static IContent takeContent(final Class<?> contentClass)
    {
        IContent toReturn = null;
        
        synchronized (_returnedContent)
        {
            ContentPoolStack candidates = _returnedContent.get(contentClass);
            if (candidates != null && candidates.size() > 0)
            {
                DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Reusing content of class type %s", contentClass);
                // LIFO order: the most recently returned content is reused first.
                toReturn = candidates.pop();
            }
        }
        
        return toReturn;
    }

    /**
     * Set the maximum size of the pool stack for a particular content class.
     * 
     * @param contentClass The class whose pool stack max size to set
     * @param maxPoolSize The new maximum size; values below zero are treated as zero
     */
    public static void setMaxPoolSize(final Class<?> contentClass, int maxPoolSize)
    {
        synchronized (_returnedContent)
        {
            // The stack is created up front so the limit applies to later returns as well.
            ContentPoolStack candidates = _returnedContent.get(contentClass);
            if (candidates == null)
            {
                candidates = new ContentPoolStack();
                _returnedContent.put(contentClass, candidates);
            }
            
            candidates.setMaxPoolSize(maxPoolSize);
        }
    }
}
