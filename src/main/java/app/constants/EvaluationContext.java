/*
 * Immutable holder that carries an Android context and the FrameworkStore together as a single
 * value.
 */
package app.constants;

import android.content.Context;

import app.store.FrameworkStore;

public final class EvaluationContext {
  public final Context context;
  public final FrameworkStore storage;

  public EvaluationContext(Context context, FrameworkStore storage) {
    this.context = context;
    this.storage = storage;
  }
}
