/*
 * Holds one image URL of a block, tagged by kind, which BlockItem uses to pick feed or highlighted
 * art.
 */
package com.bratebex.listen.model;

public class BlockImageItem {
    public String type;                 // feed, highlighted
    public String url;

    @Override
    public String toString() {
        return "BlockImageItem{" + "type='" + type + '\'' + ", url='" + url + '\'' + '}';
    }
}
