/*
 * Layout that shows two informational texts built from HTML string resources and sends taps on
 * their links to a caller-supplied listener instead of the default link handling. After inflation
 * it finds each text view, parses its resource HTML and replaces every URL span with a clickable
 * span that passes the link's URL to the listener set through setOnLinkClickListener.
 */
package com.rennovan.informes.android.sf.library;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovan.informes.android.sf.R;

public class LibraryInfoView extends LinearLayout {

    public interface OnLinkClickListener {
        void onClick(String url);
    }

    private TextView _signInTextView;
    private TextView _learnMoreTextView;

    /**
     * Read at click time, so it may be set or changed after inflation; while it is null, link taps
     * do nothing.
     */
    private OnLinkClickListener _onLinkClickListener;

    public LibraryInfoView(Context context) {
        super(context);
    }

    public LibraryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        _onLinkClickListener = onLinkClickListener;
    }

    @Override
    protected void onFinishInflate() {

        _signInTextView = (TextView) findViewById(R.id.sign_in_textview);
        // Either text view may be missing from the inflated layout, so each is configured only
        // when found.
        if (_signInTextView != null) {
            // LinkMovementMethod is what delivers touches to the clickable spans; without it the
            // links would not respond.
            _signInTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String informativeText = getResources().getString(R.string.sign_in_informative_text);
            setTextViewHTML(_signInTextView, informativeText);
        }

        _learnMoreTextView = (TextView) findViewById(R.id.learn_more_textview);
        if (_learnMoreTextView != null) {
            _learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String informativeText = getResources().getString(R.string.learn_more_informative_text);
            setTextViewHTML(_learnMoreTextView, informativeText);
        }
    }

    protected void setTextViewHTML(TextView text, String html) {

        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

        // For the text Sign in now, with Sign in as a link, this finds one URLSpan spanning 0 to
        // 7.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }

        text.setText(strBuilder);
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {

        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (_onLinkClickListener != null) {
                    _onLinkClickListener.onClick(span.getURL());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The super call applies the default link styling, and this then turns the
                // underline back off.
                ds.setUnderlineText(false);
            }
        };

        // The clickable span reuses the URL span's range and flags, and the URL span is removed so
        // the tap reaches only the listener rather than URLSpan's default viewing of the URL.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

}
