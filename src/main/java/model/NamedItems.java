/*
 * Pairs a name with a list, keeping the caller's list object itself rather than a copy.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public final class NamedItems {

    public final String name;
    public final List items;

    public NamedItems(String name, ArrayList itemList) {
        this.name = name;
        items = itemList;
    }

}
