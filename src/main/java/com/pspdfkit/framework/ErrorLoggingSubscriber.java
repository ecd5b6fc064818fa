/*
 * Rx subscriber that ignores items and completion and only logs errors, for subscriptions whose
 * results are not needed.
 */
package com.pspdfkit.framework;

import rx.Subscriber;

public class ErrorLoggingSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
        // Do nothing.
    }

    @Override
    public void onError(Throwable e) {
        PDFLog.logError(-1, "PSPDFKit", e, "Exception in subscriber!");
    }

    @Override
    public void onNext(T t) {
        // Do nothing.
    }
}
