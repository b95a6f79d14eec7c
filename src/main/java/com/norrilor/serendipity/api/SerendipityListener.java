package com.norrilor.serendipity.api;

/**
 * Told how a call to the SDK ended.
 */
public interface SerendipityListener {
    void onSuccess();

    void onError(SerendipityError error, String message);
}
