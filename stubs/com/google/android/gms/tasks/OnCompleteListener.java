// Stand-in for com.google.android.gms.tasks.OnCompleteListener of Google Play services (play-services-tasks), which no registry here serves.
package com.google.android.gms.tasks;

/** Called once a Task has finished, successfully or not. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
