/*
 * A TextView that loads its typeface from the app's font assets and keeps three text colours read
 * from its layout attributes: default, highlight and dark. It switches between them on request and
 * starts in the default colour.
 */
package com.rennovan.informes.android.sf.library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rennovan.informes.android.sf.R;

public class CoverTextView extends TextView {

    private int _defaultColor;
    private int _highlightColor;
    private int _darkColor;

    public CoverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        processAttributes(context, attrs);
    }

    public CoverTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        processAttributes(context, attrs);
    }

    private void processAttributes(Context context, AttributeSet attrs) {
        Resources res = context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverTextView);

        // Attribute index 0 names a font file; with no value, Roboto-Regular is used.
        String typeface_name = a.getString(0);

        if (typeface_name == null) {
            typeface_name = "Roboto-Regular";
        }

        // The asset path is fonts/<name>.ttf, for example fonts/Roboto-Regular.ttf by default.
        Typeface typeface =
                Typeface.createFromAsset(context.getAssets(), "fonts/" + typeface_name + ".ttf");

        if (typeface != null) {
            this.setTypeface(typeface);
        }

        // Each colour attribute holds a colour resource id; when the attribute is absent, the
        // given fallback resource is resolved instead.
        _defaultColor = res.getColor(a.getResourceId(1,
                R.color.text_default));

        _highlightColor =
                res.getColor(a.getResourceId(2,
                        android.R.color.holo_blue_bright));

        _darkColor = res.getColor(a.getResourceId(3,
                        R.color.text_light_grey));

        // The view shows the default colour until setHighlightColor or setDarkColor is called.
        setDefaultColor();

        a.recycle();
    }

    public void setDefaultColor() {
        this.setTextColor(_defaultColor);
    }

    public void setHighlightColor() {
        this.setTextColor(_highlightColor);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setDarkColor() {
        this.setTextColor(_darkColor);
    }
}
