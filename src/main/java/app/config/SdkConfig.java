/*
 * Holds a Context and a FrameworkStore together so both can be passed around as one immutable
 * value.
 */
package app.config;

import android.content.Context;

import app.store.FrameworkStore;

public final class SdkConfig {

	public final Context context;
	public final FrameworkStore sdk;

	public SdkConfig(Context context, FrameworkStore sdk) {
		this.context = context;
		this.sdk = sdk;
	}
}
