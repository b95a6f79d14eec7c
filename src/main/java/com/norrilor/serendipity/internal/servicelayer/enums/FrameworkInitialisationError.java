package com.norrilor.serendipity.internal.servicelayer.enums;

/**
 * The step at which starting the framework failed.
 */
public enum FrameworkInitialisationError {
    TEAPOT,
    AUTHENTICATION_FAIL,
    REGISTER_FAIL,
    GET_CONFIG_FAIL,
    TCF_FAIL
}
