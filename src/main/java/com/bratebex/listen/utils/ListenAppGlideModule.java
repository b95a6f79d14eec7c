/*
 * Subclasses Glide's AppGlideModule without overrides, so Glide's defaults apply.
 */
package com.bratebex.listen.utils;

import com.bumptech.glide.module.AppGlideModule;

public class ListenAppGlideModule extends AppGlideModule {

}
