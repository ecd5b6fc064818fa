/*
 * Creates the render and metadata executors from the global service factory and shuts both down
 * when the holder is finalized, so their lifetime follows the holder's.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

public final class ExecutorHolder
{
    @NonNull
    @VisibleForTesting
    final ManagedExecutor metadataExecutor;
    @NonNull
    @VisibleForTesting
    final ManagedExecutor renderExecutor;

    /**
     * Package-private, so only framework code creates a holder; both executors are set here and
     * never replaced.
     */
    ExecutorHolder()
    {
        renderExecutor = GlobalState.getServiceFactory().createExecutor("pspdfkit-render");
        metadataExecutor = GlobalState.getServiceFactory().createExecutor("pspdfkit-metadata");
    }

    @Override
    protected final void finalize()
        throws Throwable
    {
        renderExecutor.shutdown();
        metadataExecutor.shutdown();
        super.finalize();
    }
}
