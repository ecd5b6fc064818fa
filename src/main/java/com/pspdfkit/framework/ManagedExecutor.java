/*
 * Runs every task on one daemon thread named by the tag, so it never keeps the process alive.
 * Queued tasks are taken by priority, higher first, and in arrival order within one priority. Each
 * scheduler from getScheduler wraps its work in a Task that carries that priority and the next
 * number of the shared sequence.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * A single named worker thread whose queued tasks run by priority (higher first, then in order
 * of arrival); its schedulers hand work to it at a given priority.
 */
public final class ManagedExecutor extends ThreadPoolExecutor {
    private final AtomicLong sequence = new AtomicLong();

    public ManagedExecutor(@NonNull final String tag) {
        super(1, 1, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, tag);
            thread.setDaemon(true);
            return thread;
        });
    }

    @NonNull
    public Scheduler getScheduler(final int priority) {
        return Schedulers.from(command -> execute(new Task(command, priority, sequence.getAndIncrement())));
    }

    private static final class Task implements Runnable, Comparable<Task> {
        private final Runnable command;
        private final int priority;
        private final long order;

        Task(Runnable command, int priority, long order) {
            this.command = command;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public void run() {
            command.run();
        }

        @Override
        public int compareTo(@NonNull Task other) {
            // Higher priority sorts first: for priorities 5 and 1, compare(1, 5) is negative, so
            // the 5 runs first. Equal priorities fall back to the sequence number.
            return priority != other.priority ? Integer.compare(other.priority, priority) : Long.compare(order, other.order);
        }
    }
}
