package com.obvifen.commonsdk;

import android.app.Activity;

/**
 * Runs doInBackground on a worker thread, then hands its result to onPostExecute on the owner
 * activity's UI thread, or calls onCancelled there instead when that activity is finishing.
 */
public abstract class commAsyncTask<T> {

    protected abstract T doInBackground();

    protected abstract void onPostExecute(T result);

    protected abstract void onCancelled();

    public abstract Activity getOwnerActivity();

    public void execute() {
        new Thread(new Runnable() {
            public void run() {
                final T result = doInBackground();
                final Activity owner = getOwnerActivity();
                owner.runOnUiThread(new Runnable() {
                    public void run() {
                        if (owner.isFinishing()) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        }).start();
    }
}
