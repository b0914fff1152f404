package com.rennovan.informes.android.sf.folioview.toc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Lists the articles of a folio that are not hidden from the table of contents, in reading order.
 * A right-binding folio keeps its articles from last to first, so its list is read backwards.
 */
public class TocListAdapter extends BaseAdapter {

    @Inject ThreadUtils _threadUtils;

    private Folio _folio = null;
    private List<Article> _articles = new ArrayList<Article>();

    @Inject
    public TocListAdapter() {
    }

    /**
     * Sets the folio whose articles are listed, following changes to its article list; null to
     * list nothing.
     */
    public void setFolio(Folio folio) {
        if (_folio != null) {
            _folio.getArticles().getAddSignal().remove(_articlesChangedHandler);
            _folio.getArticles().getRemoveSignal().remove(_articlesChangedHandler);
            _folio.getArticles().getReorderSignal().remove(_articlesChangedHandler);
        }
        _folio = folio;
        if (_folio != null) {
            _folio.getArticles().getAddSignal().add(_articlesChangedHandler);
            _folio.getArticles().getRemoveSignal().add(_articlesChangedHandler);
            _folio.getArticles().getReorderSignal().add(_articlesChangedHandler);
        }
        notifyDataSetChanged();
    }

    /**
     * @return the list position of the article at the given index of the folio's article list, or
     * INVALID_POSITION if it is not listed
     */
    public int getPositionOfArticle(int articleIndex) {
        final List<Article> articles = _folio.getArticles();
        return articleIndex >= 0 && articleIndex < articles.size() ? _articles.indexOf(articles.get(articleIndex)) : AdapterView.INVALID_POSITION;
    }

    @Override
    public int getCount() {
        return _articles.size();
    }

    @Override
    public Article getItem(int position) {
        return _articles.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        final List<Article> articles = new ArrayList<Article>();
        if (_folio != null) {
            for (Article article : _folio.getArticles()) {
                if (!article.isHiddenFromToc()) {
                    articles.add(article);
                }
            }
            if (_folio.isRightBinding()) {
                Collections.reverse(articles);
            }
        }
        _articles = articles;
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TocListItemView itemView = convertView instanceof TocListItemView
                ? (TocListItemView) convertView
                : (TocListItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_toc_list_item, parent, false);
        itemView.setArticle(getItem(position));
        return itemView;
    }

    /**
     * The article list may change on any thread; the list view learns of it on the UI thread.
     */
    private final Signal.Handler<List<Article>> _articlesChangedHandler = new Signal.Handler<List<Article>>() {
        @Override
        public void onDispatch(List<Article> articles) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    };
}
