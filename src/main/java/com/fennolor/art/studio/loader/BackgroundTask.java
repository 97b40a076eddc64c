/*
 * Runs one background computation and routes its result back through a shared Handler.
 * executeOnExecutor moves the status from PENDING to RUNNING and calls onPreExecute on the
 * caller's thread. It then stores the params in the worker and submits the FutureTask. WorkerCall
 * marks the task invoked, runs doInBackground at background priority and posts the result itself.
 * If the future is cancelled before call starts, done posts null instead, and taskInvoked prevents
 * a second post. ResultHandler unpacks the message and calls finish, which picks onCancelled or
 * onPostExecute from the cancelled flag and then marks the task FINISHED.
 */
package com.fennolor.art.studio.loader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground on a pool thread and hands the result to finish on the thread that owns
 * sHandler.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final String AsyncTaskName = "AsyncTask";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors, the pool keeps 5 core threads and can grow to 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Threads beyond the core size exit after one idle second.
     */
    private static final int KEEP_ALIVE = 1;

    /**
     * Written by cancel on any thread and read by finish on the handler thread.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set as soon as call begins, so done does not post the result that call already sent.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    /**
     * Holds at most 128 waiting tasks. Once it is full and all 9 threads are busy, the default
     * ThreadPoolExecutor policy throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>(128);


    private static final ThreadFactory THREAD_FACTORY = new TaskThreadFactory();

    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE,
                TimeUnit.SECONDS,
                POOL_WORK_QUEUE,
                THREAD_FACTORY);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }
    /**
     * By default execute runs tasks one at a time, in submission order.
     */
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;

    /**
     * Built with the no-argument Handler constructor during class initialisation. It therefore
     * binds to the Looper of the thread that first loads this class, and that thread runs finish.
     */
    private static final ResultHandler sHandler = new ResultHandler();

    private final Worker<Params, Result> worker = new WorkerCall();
    private volatile Status status = Status.PENDING;

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {

        @Override
        protected void done() {
            try {
                final Result result = get();
                deliverResult(result);
            } catch (InterruptedException e) {
                Log.w(AsyncTaskName, e);

            } catch (ExecutionException e) {
                // An exception thrown by doInBackground is rethrown unchecked on the pool thread.
                throw new RuntimeException("ExecutionException RuntimeException - An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                // Reached on cancellation; null is posted only if call never started.
                deliverResult(null);
            }
        }
    };

    private void deliverResult(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so a result already posted still ends in
        // onCancelled.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    private Result postResult(Result result) {
        // what=1 marks a final result, and the result becomes data[0] of the varargs array.
        Message message = sHandler.obtainMessage(1,
                new TaskMessage<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);


    protected void onPostExecute(Result result) {
    }


    protected void onProgressUpdate(Progress... values) {
    }


    protected void onCancelled() {
    }


    public final Status getStatus() {
        return status;
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }


    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                        Params... params) {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("throw IllegalStateException - Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("throw IllegalStateException - Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }

        status = Status.RUNNING;

        // Runs synchronously before submission, so it completes before doInBackground can start.
        onPreExecute();

        // Params must be stored before submission, because call reads them on the pool thread.
        worker.params = params;
        exec.execute(future);

        return this;
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // Set only after the callback returns.
        status = Status.FINISHED;
    }

    public enum Status {

        PENDING,

        RUNNING,

        FINISHED,
    }

    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

        Runnable active;

        /**
         * Wraps each runnable so that its completion, even by exception, schedules the next one.
         * Together with the null check on active, this keeps one task at a time running on
         * THREAD_POOL_EXECUTOR in submission order.
         */
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    private abstract static class Worker<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    private static class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            TaskMessage<?> result = (TaskMessage<?>) msg.obj;
            switch (msg.what) {
                case 1:

                    // Case 1 carries the result from postResult; case 2 passes the whole data
                    // array as progress values.
                    result.task.finish(result.data[0]);
                    break;
                case 2:

                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    class WorkerCall extends Worker<Params, Result> {

        @Override
        public Result call() throws Exception {
            taskInvoked.set(true);

            Result result;

            // Lowers the pool thread's priority for the duration of doInBackground.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            result = doInBackground(params);

            return postResult(result);
        }

    }

    private static class TaskMessage<Data> {
        final BackgroundTask task;

        final Data[] data;

        TaskMessage(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    static class TaskThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Names run "AsyncTask #1", "#2" and so on, shared across all pool threads.
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    }
}
