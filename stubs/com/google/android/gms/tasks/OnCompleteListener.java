// Stand-in for Play services tasks' OnCompleteListener (Play services are not on this host).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
