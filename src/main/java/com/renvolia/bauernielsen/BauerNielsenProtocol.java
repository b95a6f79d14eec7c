/*
 * Supplies BauerNielsen with its Nielsen ids, station id, content metadata, player application and
 * build type.
 */
package com.renvolia.bauernielsen;

import com.renvolia.framework.controller.MainApplication;

public interface BauerNielsenProtocol {
    enum BuildType {DEBUG, RELEASE}

    String getNielsenAppId();

    String getSfCode();

    String getStationId();

    ContentMetadata getContentMetaData();

    MainApplication getAppContext();

    BuildType getBuildType();
}
