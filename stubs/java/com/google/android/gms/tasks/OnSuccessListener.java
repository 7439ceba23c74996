/* Stand-in for the Google Play services Tasks API (OnSuccessListener). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
