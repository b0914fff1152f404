package com.adobe.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the publisher SDK's progress bar widget, outside code that no registry serves: a
 * plain android.widget.ProgressBar, which has the setProgress and setIndeterminate its users call.
 */
public class ProgressBar extends android.widget.ProgressBar
{
    public ProgressBar(Context context)
    {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
