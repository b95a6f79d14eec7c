/*
 * Single callback, fired by JSInterface.closePanel when the page asks.
 */
package com.bratebex.listen.utils;

public interface OnCloseFullScreenListener{
    void onClosePanel();
}
