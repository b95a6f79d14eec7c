/*
 * Content provider that answers each query with a single-row cursor holding a per-installation
 * hash and its timestamp, and ignores all writes. The caller passes its client id as the selection
 * string. The row carries real values only when the framework is registered for that same id;
 * otherwise it holds an empty hash and an epoch of -1. getType, insert, delete and update do
 * nothing.
 */
package com.norrilor.serendipity.internal.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import app.store.FrameworkStore;

import app.util.StringUtils;

import java.util.UUID;

public class NorrilorProvider extends ContentProvider {

  @Override
  public final boolean onCreate() {
    return true;
  }

  @Nullable @Override
  public final Cursor query(
          @NonNull Uri uri,
          @Nullable String[] projection,
          @Nullable String selection,
          @Nullable String[] selectionArgs,
          @Nullable String sortOrder) {

    // The cursor has two columns and room for one row; uri, projection, selectionArgs and
    // sortOrder play no part in the answer.
    final MatrixCursor cursor = new MatrixCursor(new String[] { "hash", "hash_epoch" }, 1);

    if (!StringUtils.isNotBlank(selection)) {
      cursor.newRow().add("hash", "").add("hash_epoch", -1L);
      return cursor;
    }

    Context context = getContext();
    if (context == null) {
      cursor.newRow().add("hash", "").add("hash_epoch", -1L);
      return cursor;
    }

    FrameworkStore frameworkStore = new FrameworkStore(context);
    if (!frameworkStore.isFrameworkRegistered()) {
      // Framework not yet registered, so no action required.
      cursor.newRow().add("hash", "").add("hash_epoch", -1L);
      return cursor;
    }

    // When getFrameworkData returns null, the hash stays empty but the epoch is still read from
    // preferences, so the row differs from the -1 placeholder.
    String hash = "";
    FrameworkData data = frameworkStore.getFrameworkData();
    if (data != null) {
      final String clientId = data.getClientId();
      if (!StringUtils.isNotBlank(clientId)) {
        cursor.newRow().add("hash", "").add("hash_epoch", -1L);
        return cursor;
      }

      if (!clientId.equals(selection)) {
        // Framework is registered for another clientId.
        cursor.newRow().add("hash", "").add("hash_epoch", -1L);
        return cursor;
      }
      // The hash is created on the first matching query and persisted, so later queries from the
      // same client see the same UUID.
      hash = frameworkStore.preferences.getString("NORRILOR_HASH", "");
      if (!StringUtils.isNotBlank(hash)) {
        // Generate a new hash.
        hash = UUID.randomUUID().toString();
        frameworkStore.setNorrilorHash(hash);
      }
    }

    // hash_epoch falls back to getDefaultTimestamp when no HASH_TIMESTAMP is stored.
    cursor.newRow()
            .add("hash", hash)
            .add("hash_epoch", Long.valueOf(frameworkStore.preferences.getLong("HASH_TIMESTAMP",
                    frameworkStore.getDefaultTimestamp())));

    return cursor;
  }

  @Nullable
  @Override
  public final String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable @Override
  public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    return null;
  }

  @Override
  public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  @Override
  public final int update(
          @NonNull Uri uri,
          @Nullable ContentValues values,
          @Nullable String selection,
          @Nullable String[] selectionArgs) {

    return 0;
  }
}
