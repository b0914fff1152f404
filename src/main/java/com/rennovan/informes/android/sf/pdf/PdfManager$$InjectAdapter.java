/*
 * Dagger binding for PdfManager. attach asks the linker for the BackgroundExecutor binding,
 * getDependencies reports it as a construction dependency, and get builds the manager from the
 * executor it resolves. attach must run before get, because the executor binding is null until
 * then.
 */
package com.rennovan.informes.android.sf.pdf;

import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code PdfManager}.
 */
public final class PdfManager$$InjectAdapter extends Binding<PdfManager>
        implements Provider<PdfManager> {
    /**
     * Filled by attach; it stays null until linking runs.
     */
    private Binding<BackgroundExecutor> _backgroundExecutor;

    public PdfManager$$InjectAdapter() {
        super("com.rennovan.informes.android.sf.pdf.PdfManager",
                "members/com.rennovan.informes.android.sf.pdf.PdfManager",
                true, PdfManager.class);
    }

    @Override
    public void attach(Linker linker) {
        _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", PdfManager.class);
    }

    /**
     * The executor is a constructor argument, as the task scheduler is built with it.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(_backgroundExecutor);
    }

    @Override
    public PdfManager get() {
        // Each call constructs a new PdfManager, and the executor it passes in comes from that
        // executor's own binding.
        return new PdfManager(_backgroundExecutor.get());
    }

}
