/*
 * Stand-in for the Google Play services Tasks API (Task): a result that completes once; its
 * listeners run on the main thread after the call that adds them returns, once it is complete.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** For the stand-ins that make tasks: completes this task with a result. */
    public void setResult(T value) {
        finish(value, null);
    }

    /** For the stand-ins that make tasks: completes this task unsuccessfully. */
    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : run) {
            mainHandler.post(r);
        }
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** The listener is dropped if the activity is finishing or gone by the time the task completes. */
    public Task<T> addOnSuccessListener(final Activity activity, final OnSuccessListener<T> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                // The real Task removes an activity-scoped listener at the activity's onStop; here
                // it is only skipped if the activity is finishing or destroyed when it runs.
                boolean activityGone = activity != null && (activity.isFinishing() || activity.isDestroyed());
                if (isSuccessful() && !activityGone) {
                    listener.onSuccess(result);
                }
            }
        });
        return this;
    }

    private void whenComplete(Runnable r) {
        synchronized (this) {
            if (!complete) {
                waiting.add(r);
                return;
            }
        }
        mainHandler.post(r);
    }
}
