package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/** A task whose doInBackground runs on a thread of its own; the other steps run on the main thread. */
public abstract class BaseAsyncTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    public volatile Status status = Status.PENDING;

    public final void execute(Void... params) {
        Handler main = new Handler(Looper.getMainLooper());
        status = Status.RUNNING;
        onPreExecute();
        new Thread(() -> {
            Object result = doInBackground();
            main.post(() -> {
                onPostExecute(result);
                status = Status.FINISHED;
            });
        }).start();
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
