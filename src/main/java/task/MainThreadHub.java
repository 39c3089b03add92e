/*
 * The nested holder gives one shared instance, created by class initialisation on first access to
 * ExecutorHolder.instance. Tasks queued on its executor run one at a time in submission order.
 * Host.await relies on that order.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background executor, which runs tasks in order, and a handler on the main thread.
 */
public final class MainThreadHub {
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static final class ExecutorHolder {
        public static final MainThreadHub instance = new MainThreadHub();
    }
}
