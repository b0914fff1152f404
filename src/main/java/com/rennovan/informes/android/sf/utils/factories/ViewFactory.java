package com.rennovan.informes.android.sf.utils.factories;

import android.content.Context;
import android.view.LayoutInflater;

import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.folioview.toc.TocListView;
import com.rennovan.informes.android.sf.folioview.view.ArticleView;
import com.rennovan.informes.android.sf.folioview.view.FolioDrawerLayout;
import com.rennovan.informes.android.sf.folioview.view.ScrollView2D;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for creating Android Views dynamically.
 * 
 */
@Singleton
public class ViewFactory
{
    @Inject
    public ViewFactory() {
        // No-op
        }

    /**
     * Creates a new {@link ScrollView2D} from config/layout XML using
     * {@link LayoutInflater}.
     * 
     * @param context The execution context of the view to create
     * @return The new {@link ScrollView2D} instance
     */
    public ScrollView2D createScrollView(Context context) {
        // The cast throws ClassCastException unless the layout's root is a ScrollView2D. The null
        // parent leaves the view unattached and ignores the root's XML layout params.
        return (ScrollView2D)((LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.view_scrollview2d, null);
    }

    /**
     * Creates a new {@link ArticleView}.
     * 
     * @param context The execution context of the view
     * @return The new instance
     */
    public ArticleView createArticleView(Context context) {
        return new ArticleView(context);
    }

    /**
     * Creates a new {@link FolioDrawerLayout} from config/layout XML using
     * {@link LayoutInflater}.
     * 
     * @param context The execution context of the view to create
     * @return The new {@link FolioDrawerLayout} instance
     */
    public FolioDrawerLayout createFolioView(Context context) {
        FolioDrawerLayout layout = (FolioDrawerLayout)((LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.activity_folio_view, null);
        // The layout must contain toc_listview. Otherwise findViewById returns null and the next
        // line throws.
        final TocListView tocListView = (TocListView) layout.findViewById(R.id.toc_listview);
        // Gives the list a reference to the drawer that contains it, before the layout is
        // returned.
        tocListView.setDrawerLayout(layout);

        return layout;
    }
}
