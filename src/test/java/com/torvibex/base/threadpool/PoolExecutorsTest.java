/*
 * Tests PoolExecutors with a RejectedTaskHandler. A task rejected while every worker is busy and
 * the queue is full waits in the handler's lifeguard. It must run once a worker frees up, and an
 * empty lifeguard must answer null without blocking. The second test orders its tasks with latches
 * so the rejection and the worker's release happen at known points.
 */
package com.torvibex.base.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The pool's lifeguard: rejected tasks wait there and run when the queue has room.
 */
public class PoolExecutorsTest {

    /**
     * The timeout makes the test fail if getTaskFromLifeGuard blocks on an empty lifeguard instead
     * of returning null.
     */
    @Test(timeout = 5000)
    public void emptyLifeGuardGivesNoTaskWithoutWaiting() {
        assertNull(new RejectedTaskHandler().getTaskFromLifeGuard());
    }

    @Test
    public void waitingTaskRunsWhenAWorkersTaskIsCancelled() throws Exception {
        final List<Thread> workers = new CopyOnWriteArrayList<Thread>();
        final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        // Two core and two maximum threads with a queue of capacity 1, so a third queued task
        // overflows into the handler.
        PoolExecutors pool = new PoolExecutors(2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1), r -> {
            Thread t = new Thread(r);
            // Worker crashes are recorded instead of printed, and the test requires none.
            t.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
            workers.add(t);
            return t;
        }, new RejectedTaskHandler());
        CountDownLatch aRuns = new CountDownLatch(1), bGo = new CountDownLatch(1), cRuns = new CountDownLatch(1),
                cGo = new CountDownLatch(1), dRan = new CountDownLatch(1);
        // A parks its worker until interrupted, holding that thread busy.
        Future<?> a = pool.submit(() -> {
            aRuns.countDown();
            while (!Thread.currentThread().isInterrupted()) {
                LockSupport.park();
            }
        });
        pool.execute(() -> await(bGo));
        pool.execute(() -> { cRuns.countDown(); await(cGo); });
        pool.execute(dRan::countDown); // two workers busy and the queue full: D waits in the lifeguard
        aRuns.await();
        bGo.countDown();
        cRuns.await(); // the queue is empty again, D still waits
        // Cancelling with interruption ends A's loop and frees its worker, which is expected to
        // run D within 5 seconds.
        a.cancel(true);
        assertTrue(dRan.await(5, TimeUnit.SECONDS));
        cGo.countDown();
        pool.shutdown();
        for (Thread t : workers) {
            t.join(5000);
        }
        // An empty list prints as "[]", so this asserts no worker thread threw.
        assertEquals("[]", crashes.toString());
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt status is restored so that the worker's loop can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
