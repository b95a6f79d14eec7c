/*
 * Holds the label and link of one button in a block's buttons list.
 */
package com.bratebex.listen.model;

public class BlockButtonItem {
    public String text;
    public String url;

    @Override
    public String toString() {
        return "BlockButtonItem{" + "text='" + text + '\'' + ", url='" + url + '\'' + '}';
    }
}
