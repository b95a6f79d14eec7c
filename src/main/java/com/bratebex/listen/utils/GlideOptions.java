package com.bratebex.listen.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions subtype Glide's generated API hands out for ListenAppGlideModule; the app
 * registers no GlideExtension, so it adds no options of its own.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
