/*
 * A ThreadFactory that names each new thread after a fixed prefix and a running number, so the
 * threads of one pool can be told apart.
 */
package com.jalvono.delphi.obu.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named after the prefix and a running number, e.g. "DelphiRequestService-1".
 */
public class DelphiThreadFactory implements ThreadFactory {

    private final String namePrefix;
    /**
     * The counter starts at 1 and is atomic because threads may be requested from several threads
     * at once. Each factory counts on its own, so two factories with the same prefix repeat names.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public DelphiThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, namePrefix + "-" + threadNumber.getAndIncrement());
    }
}
