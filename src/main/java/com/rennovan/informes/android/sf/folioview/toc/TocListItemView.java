/*
 * Shows one article as a table-of-contents row. The view gets its image loader from the
 * application graph when constructed, finds its child views once inflation ends, and fills them in
 * each time an article is bound. Text fields with no text and a missing thumbnail are hidden.
 */
package com.rennovan.informes.android.sf.folioview.toc;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.model.Article;

import javax.inject.Inject;

/**
 * One article in the table of contents: its thumbnail, kicker, title and description.
 */
public class TocListItemView extends LinearLayout {

    @Inject ImageLoader _imageLoader;

    private ImageView _thumbnail;
    private TextView _kicker;
    private TextView _title;
    private TextView _description;

    /**
     * The cast requires the application context to be a MainApplication; any other application
     * fails here.
     */
    public TocListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up once, after inflation, so setArticle can only be called on an
        // inflated view.
        _thumbnail = (ImageView) findViewById(R.id.toc_thumbnail);
        _kicker = (TextView) findViewById(R.id.kicker);
        _title = (TextView) findViewById(R.id.title);
        _description = (TextView) findViewById(R.id.description);
    }

    public void setArticle(Article article) {
        setText(_kicker, article.getKicker());
        setText(_title, article.getTitle());
        setText(_description, article.getDescription());

        // Loaded in the background; a recycled view drops the load of its previous article.
        final Uri thumbnail = article.getTocThumbnail();
        _thumbnail.setVisibility(thumbnail == null ? GONE : VISIBLE);
        _imageLoader.displayImage(thumbnail == null ? null : thumbnail.toString(), _thumbnail);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the field, so the row closes up around it.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
