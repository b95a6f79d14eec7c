package com.bratebex.listen.model;

import com.renvolia.framework.model.okhttp3.Feed;

/**
 * Feed that posts the user's settings; the base class sends the post data and tells observers.
 */
public class SettingsFeed extends Feed {

}
