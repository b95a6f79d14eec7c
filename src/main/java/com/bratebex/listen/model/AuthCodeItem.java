package com.bratebex.listen.model;

/**
 * Authorization code response from the back end, read with gson.
 */
public class AuthCodeItem {

    public String oAuth2AuthorizationCode;

}
