package calralia.core.overlay;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once after a delay, on the main thread. The constructor schedules it.
 */
public class DelayedTask
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;

    public DelayedTask(Runnable task, long delayMillis)
    {
        this.task = task;
        handler.postDelayed(task, delayMillis);
    }

    /**
     * Drops the pending run; harmless once it has run.
     */
    public void cancel()
    {
        handler.removeCallbacks(task);
    }
}
