package com.rennovan.informes.android.sf;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Library screen made of the publisher's HTML library (assets/library/index.html), shown by
 * HtmlLibraryView, whose JavaScript drives the library through the native bridge.
 */
public class HtmlLibraryFragment extends Fragment {

    public HtmlLibraryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_html_library, container, false);
    }
}
