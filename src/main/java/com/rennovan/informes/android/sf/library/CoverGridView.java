/*
 * A ListView that shows the cover rows built by CoverAdapter and picks the column count from its
 * measured width. Construction injects services, reads spacing attributes, adds header views and
 * subscribes to library model changes. The headers are an optional entitlement banner followed by
 * a blank spacer as tall as the vertical spacing. When sign-in state changes, the banner is shown
 * or hidden based on sign-in state and the auto-hide setting. setAdapter accepts only CoverAdapter
 * instances and passes them the spacing read from the layout.
 */
package com.rennovan.informes.android.sf.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.model.PropertyChange;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.AssetUtils;

import java.util.List;

import javax.inject.Inject;

public class CoverGridView extends ListView {

    @Inject
    SettingsService _settingsService;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    AssetUtils _assetUtils;

    private CoverAdapter _adapter;
    private int _verticalSpacing = 0;
    private int _horizontalSpacing = 0;
    private float _dpiMultiplier;
    private Context _context;
    private AttributeSet _attrs;
    /**
     * May be null; canShowEntitlementBanner treats null the same as false.
     */
    private Boolean _bannerAutoHide;
    private boolean _bannerAvailable = false;
    private EntitlementBannerView _entitlementBanner;

    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new
            Signal.Handler<List<PropertyChange<LibraryModel>>>() {
                @Override
                public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
                    for (PropertyChange<LibraryModel> change : changes) {
                        // Only sign-in changes matter, and only when the wanted banner visibility
                        // differs from the current one. That difference implies the banner is
                        // configured, so _entitlementBanner was inflated. The visibility update is
                        // posted so it runs on the UI thread.
                        if (change.getPropertyName().equals("isSignedIn")
                                && canShowEntitlementBanner() != isShowingEntitlementBanner()) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!canShowEntitlementBanner()) {
                                        _entitlementBanner.setVisibility(GONE);
                                    } else {
                                        _entitlementBanner.setVisibility(VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }
            };

    public CoverGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication app = (MainApplication) context.getApplicationContext();
        // Injection has to run before processAttributes, which reads the settings service and
        // asset utilities.
        app.getApplicationGraph().inject(this);
        _context = context;
        // Kept in fields because processAttributes reads them rather than taking parameters.
        _attrs = attrs;
        processAttributes();
        // xdpi divided by 160 gives pixels per density-independent unit, so at 320 dpi the
        // multiplier is 2.
        _dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160f;
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    public CoverGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        MainApplication app = (MainApplication) context.getApplicationContext();
        app.getApplicationGraph().inject(this);
        _context = context;
        _attrs = attrs;
        processAttributes();
        _dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160f;
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    private void processAttributes() {
        _bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
        _bannerAvailable = _assetUtils.evaluateBannerAvailability();

        TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
        // Indexes 0 and 1 are the first two entries of the CoverGridView styleable; a missing
        // value gives 0 pixels.
        _horizontalSpacing = a.getDimensionPixelOffset(0, 0);
        _verticalSpacing = a.getDimensionPixelOffset(1, 0);
        // Called after both spacings are read because the spacer header's height uses
        // _verticalSpacing.
        addHeaders();
        a.recycle();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter type is ignored and the list keeps no adapter; spacing is handed over
        // before super.setAdapter so the first rows are built with it.
        if (adapter instanceof CoverAdapter) {
            ((CoverAdapter) adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
            super.setAdapter(adapter);
            _adapter = ((CoverAdapter) adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width in density-independent units: 1200 px at a multiplier of 2 is 600, which selects 3
        // columns. setNumColumns refreshes the adapter only when the count actually changes.
        float minWidth = getMeasuredWidth() / _dpiMultiplier;

        if (_adapter != null) {
            if (minWidth < 300) {
                _adapter.setNumColumns(1);
            } else if (minWidth < 512) {
                _adapter.setNumColumns(2);
            } else if (minWidth < 1024) {
                _adapter.setNumColumns(3);
            } else {
                _adapter.setNumColumns(4);
            }
        }
    }

    private void addHeaders() {
        addEntitlementBanner();

        View space = new View(getContext());
        space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _verticalSpacing));
        addHeaderView(space);
    }

    private void addEntitlementBanner() {
        if (entitlementBannerConfigured()) {
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View entitlementBanner = inflater.inflate(R.layout.view_entitlement_banner, null);
            _entitlementBanner = (EntitlementBannerView) entitlementBanner.findViewById(R.id.entitlement_banner);
            // The banner starts hidden and is shown only if the current state allows it, so
            // isShowingEntitlementBanner agrees with canShowEntitlementBanner from the start.
            _entitlementBanner.setVisibility(GONE);
            addHeaderView(entitlementBanner);
            if (canShowEntitlementBanner()) {
                _entitlementBanner.setVisibility(VISIBLE);
            }
        }
    }

    private boolean canShowEntitlementBanner() {
        return entitlementBannerConfigured() &&
                (!_libraryModel.isSignedIn() || _bannerAutoHide == null || !_bannerAutoHide);
    }

    private boolean entitlementBannerConfigured() {
        // Needs the assets to report a banner as available and the settings not to select
        // content-viewer mode; _entitlementBanner is inflated only when this holds.
        return _bannerAvailable && !_settingsService.isAdobeContentViewer();
    }

    private boolean isShowingEntitlementBanner() {
        // Checks configuration first so _entitlementBanner is never read when it was not inflated.
        return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != GONE;
    }
}
