/*
 * Callbacks for a linking flow: loading, success, or failure with exception.
 */
package com.bratebex.listen.utils;

public interface OnAlexaAppToAppListener {

    public void onAlexaLinkSuccess();

    public void onAlexaLinkFailure(Exception e);

    public void onAlexaLinkLoading();
}
