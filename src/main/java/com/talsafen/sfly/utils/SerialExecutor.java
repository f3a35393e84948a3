/*
 * Runs submitted tasks one at a time, in submission order, on a delegate executor. execute queues
 * a wrapper and starts the chain only when no task is active. Each wrapper pulls the next task
 * when its own task ends, so the delegate never runs two queued tasks at once.
 */
package com.talsafen.sfly.utils;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Execute Thread serially
 */
public class SerialExecutor implements Executor {
    final Queue<Runnable> taskQueue = new ArrayDeque<>();
    final Executor delegate;
    Runnable activeTask;

    public SerialExecutor(Executor executor) {
        delegate = executor;
    }

    public static SerialExecutor createWithDefaultExecutor()
    {
        // A cached pool makes threads as needed, but the serial scheduling above hands it only one
        // task at a time.
        return new SerialExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public synchronized void execute(final Runnable task) {
        taskQueue.offer(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    task.run();
                } finally {
                    // Using finally keeps the chain going even when a task throws.
                    scheduleNext();
                }
            }
        });
        if (activeTask == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        // poll sets activeTask to null once the queue is empty, which lets the next execute call
        // restart the chain.
        if ((activeTask = taskQueue.poll()) != null) {
            delegate.execute(activeTask);
        }
    }

}
