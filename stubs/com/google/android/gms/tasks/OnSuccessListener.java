// Stand-in for Play services tasks' OnSuccessListener (Play services are not on this host).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
