/*
 * Public fields for one playlist item; the default constructor sets nothing.
 */
package com.renvolia.framework.model;

public class PlayListEntry {

    public String title;
    public String file;
    public int length;


    public PlayListEntry() {
    }

}
