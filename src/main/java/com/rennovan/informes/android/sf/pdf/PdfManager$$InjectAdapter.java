package com.rennovan.informes.android.sf.pdf;

import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code PdfManager}.
 */
public final class PdfManager$$InjectAdapter extends Binding<PdfManager>
        implements Provider<PdfManager>, MembersInjector<PdfManager> {
    private Binding<BackgroundExecutor> _backgroundExecutor;

    public PdfManager$$InjectAdapter() {
        super("com.rennovan.informes.android.sf.pdf.PdfManager",
                "members/com.rennovan.informes.android.sf.pdf.PdfManager",
                true, PdfManager.class);
    }

    /**
     * The executor binding is looked up by its class-name key and attributed to PdfManager.
     */
    @Override
    public void attach(Linker linker) {
        _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", PdfManager.class);
    }

    /**
     * The executor is a field dependency, not a constructor argument, so it goes in the members
     * set.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_backgroundExecutor);
    }

    /**
     * Fields are injected only after the constructor returns, so they are still null during
     * construction and field initialization.
     */
    @Override
    public PdfManager get() {
        PdfManager result = new PdfManager();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PdfManager object) {
        object._backgroundExecutor = _backgroundExecutor.get();
    }

}
