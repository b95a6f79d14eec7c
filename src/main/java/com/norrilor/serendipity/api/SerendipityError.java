package com.norrilor.serendipity.api;

/**
 * Why a call to the SDK could not be carried out.
 */
public enum SerendipityError {
    NOT_INITIALISED
}
