package com.rennovan.informes.android.sf.folioview.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.folioview.controller.NavigationController;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.folioview.view.FolioDrawerLayout;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;

import javax.inject.Inject;

/**
 * The table of contents of the current folio, shown in the folio view's left drawer. A tap on an
 * article goes to the start of that article and closes the drawer.
 */
public class TocListView extends ListView implements AdapterView.OnItemClickListener {

    @Inject TocListAdapter _adapter;
    @Inject FolioViewModel _folioViewModel;
    @Inject NavigationController _navigationController;

    private FolioDrawerLayout _drawerLayout = null;

    public TocListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        _adapter.setFolio(_folioViewModel.getCurrentFolio());
        setAdapter(_adapter);
        setOnItemClickListener(this);
    }

    /**
     * Sets the drawer this list is shown in, and listens to it.
     */
    public void setDrawerLayout(FolioDrawerLayout drawerLayout) {
        _drawerLayout = drawerLayout;
        _drawerLayout.setDrawerListener(_drawerListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Article article = _adapter.getItem(position);
        DpsLog.d(DpsLogCategory.TOC, "Going to article %s", article.getId());
        _navigationController.setFolioPosition(article.getId(), NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION_IF_FLATTENED);
        if (_drawerLayout != null) {
            _drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Lets go of the folio and the drawer.
     */
    public void onDestroy() {
        setOnItemClickListener(null);
        _adapter.setFolio(null);
        if (_drawerLayout != null) {
            _drawerLayout.setDrawerListener(null);
            _drawerLayout = null;
        }
    }

    /**
     * As the drawer opens, the list shows the article being read.
     */
    private final FolioDrawerLayout.DpsDrawerListener _drawerListener = new FolioDrawerLayout.DpsDrawerListener() {
        @Override
        public void onDrawerOpening(int gravity) {
            final Folio folio = _folioViewModel.getCurrentFolio();
            if (folio != null) {
                setSelection(_adapter.getPositionOfArticle(folio.getScrollPosition().getFocusIndex()));
            }
        }
    };
}
