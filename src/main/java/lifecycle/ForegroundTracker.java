package lifecycle;

import runtime.NullChecks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts started and resumed activities and reports only the first and last transitions to the
 * listener.
 */
public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public final ForegroundListener listener;
    public final AtomicInteger resumedCount;
    public final AtomicInteger startedCount;
    public final AtomicBoolean inBackground;
    public final AtomicBoolean startPending;

    public ForegroundTracker(ForegroundListener listener) {
        this.listener = listener;
        resumedCount = new AtomicInteger(0);
        startedCount = new AtomicInteger(0);
        // Starts true so the very first resume reports onFirstResumed.
        inBackground = new AtomicBoolean(true);
        // Starts true so the very first start reports onFirstStarted. After that it is re-armed
        // only by a qualifying last stop.
        startPending = new AtomicBoolean(true);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        NullChecks.checkParameterNotNull(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
        // getAndSet(true) fires onLastPaused only once per trip to the background, even if the
        // count reaches zero again.
        if (resumedCount.decrementAndGet() == 0 && !inBackground.getAndSet(true)) {
            listener.onLastPaused();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
        // Only the resume that moves the count from 0 to 1 while in the background reports.
        // getAndSet(false) keeps that to one call.
        if (resumedCount.incrementAndGet() == 1 && inBackground.getAndSet(false)) {
            listener.onFirstResumed();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        NullChecks.checkParameterNotNull(activity, "activity");
        NullChecks.checkParameterNotNull(outState, "outState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
        if (startedCount.incrementAndGet() == 1 && startPending.getAndSet(false)) {
            listener.onFirstStarted();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
        // The last stop reports only if the last pause already set inBackground. startPending is
        // re-armed after the listener returns.
        if (startedCount.decrementAndGet() == 0 && inBackground.get()) {
            listener.onLastStopped();
            startPending.set(true);
        }
    }
}
