/*
 * Cancels an in-progress print layout by stopping the processing subscription, which leaves its
 * callback silent, and then reporting cancellation to the layout listener.
 */
package com.pspdfkit.framework;

import android.os.CancellationSignal;

import rx.Subscription;

final class PrintCancelListener implements CancellationSignal.OnCancelListener {
    final PrintState printState;
    final Subscription subscription;
    final PrintState.PrintLayoutListener listener;

    PrintCancelListener(final PrintState printState_, final Subscription subscription_, final PrintState.PrintLayoutListener listener_) {
        printState = printState_;
        subscription = subscription_;
        listener = listener_;
    }

    @Override
    public void onCancel() {
        // Unsubscribe to stop ongoing processing.
        subscription.unsubscribe();
        // Reported here because the unsubscribed processing callback will report nothing itself.
        listener.onCancel();
    }
}
