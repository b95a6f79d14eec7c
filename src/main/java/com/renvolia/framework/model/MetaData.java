/*
 * Pairs a metadata string with its receive time; both fields are public.
 */
package com.renvolia.framework.model;

public class MetaData {

    public String metadata;
    public long receiveTime;

    public MetaData(String pMetadata, long pReceiveTime) {
        metadata = pMetadata;
        receiveTime = pReceiveTime;
    }

}
