/*
 * Drives an HTML asset view so it loads content when it comes near or into view and unloads it
 * when it goes outside or exits far. Each callback first updates the base state, then logs, then
 * queues a load or unload on the view. Queuing one request cancels whichever of the two is still
 * pending, so only the latest request runs.
 */
package com.rennovan.informes.android.sf.content.delegates;

import com.rennovan.informes.android.sf.content.HtmlAssetView;
import com.rennovan.informes.android.sf.content.LoadPriority;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

/**
 * An object representing the lifecycle states associated with an web asset.
 */
public class HtmlAssetLifecycleDelegate extends ContentLifecycleDelegate
{
    private final HtmlAssetView _htmlAssetView;

    /**
     * Guards the remove-then-post pair so that concurrent callers cannot leave both a load and an
     * unload queued.
     */
    private final Object _loadContentLock = new Object();
    private Runnable _loadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            _htmlAssetView.loadContent();
        }
    };

    private Runnable _unloadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            _htmlAssetView.unloadContent();
        }
    };

    HtmlAssetLifecycleDelegate(HtmlAssetView htmlAssetView, LoadPriority.ContentType contentType)
    {
        super(htmlAssetView, contentType);
        _htmlAssetView = htmlAssetView;
    }

    @Override
    public void onInView()
    {
        super.onInView();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");

        loadContent();
    }

    @Override
    public void onNear(int subPriority)
    {
        super.onNear(subPriority);
        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");

        loadContent();
    }

    @Override
    public void onOutside()
    {
        super.onOutside();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");

        unloadContent();
    }

    @Override
    public void onExitFar()
    {
        super.onExitFar();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");

        unloadContent();
    }

    @Override
    public void onUnfocus()
    {
        super.onUnfocus();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");

        // FAR, NEAR and IN_VIEW rank above OUTSIDE, so content still in the neighborhood stays
        // loaded and is only marked to reload. In the OUTSIDE or EXIT_FAR state the content is
        // unloaded.
        if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal())
        {
            _htmlAssetView.forceNextReload();
        }
        else
        {
            unloadContent();
        }
    }

    private void loadContent()
    {
        postExclusively(_loadRunnable);
    }

    private void unloadContent()
    {
        postExclusively(_unloadRunnable);
    }

    private void postExclusively(Runnable command)
    {
        synchronized (_loadContentLock)
        {
            // For example, onNear followed quickly by onOutside leaves only the unload queued.
            removeSupercededCallbacks();

            _htmlAssetView.post(command);
        }
    }

    private void removeSupercededCallbacks()
    {
        _htmlAssetView.removeCallbacks(_unloadRunnable);
        _htmlAssetView.removeCallbacks(_loadRunnable);
    }
}
