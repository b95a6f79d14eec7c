/*
 * Wraps one SdkConfig, built once in the constructor from the given Context and FrameworkStore, as
 * a final field.
 */
package app.config;

import android.content.Context;

import app.store.FrameworkStore;

public final class ComponentHolder {

	public final SdkConfig config;

	public ComponentHolder(Context context, FrameworkStore sdk) {
		config = new SdkConfig(context, sdk);
	}
}
