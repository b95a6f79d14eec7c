// Stand-in for ExoPlayer's ActionFileUpgradeUtil (offline), gone from ExoPlayer 2.19.1 which the
// build uses. It does not read the legacy action-file format: a legacy file that is present is
// deleted (as on a failed upgrade with deleteOnFailure), leaving the download index as it is.
package com.google.android.exoplayer2.offline;

import java.io.File;
import java.io.IOException;

public final class ActionFileUpgradeUtil {

    /** Supplies the id of a download request read from a legacy file. */
    public interface DownloadIdProvider {
        String getId(DownloadRequest downloadRequest);
    }

    private ActionFileUpgradeUtil() {}

    public static void upgradeAndDelete(File actionFilePath, @androidx.annotation.Nullable DownloadIdProvider downloadIdProvider,
            DefaultDownloadIndex downloadIndex, boolean deleteOnFailure, boolean addNewDownloadsAsCompleted)
            throws IOException {
        if (actionFilePath.exists() && deleteOnFailure && !actionFilePath.delete()) {
            throw new IOException("Cannot delete " + actionFilePath);
        }
    }
}
