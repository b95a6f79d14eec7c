package com.norrilor.serendipity.internal.cvcql.parser;

/**
 * The action container of cvcql (see CvcqlActionParent) and the kinds of action it holds.
 */
public class CvcqlAction extends CvcqlActionParent {
    private static final long serialVersionUID = 3406270211655331215L;

    public enum Type {
        UNKNOWN,
        CALENDAR,
        JOURNEY
    }
}
