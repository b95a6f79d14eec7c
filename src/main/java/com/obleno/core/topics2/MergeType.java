package com.obleno.core.topics2;

/**
 * Merge mode, identified by its string value.
 *
 * @property value The value of the enum.
 */
public enum MergeType {
    /**
     * The string value is kept separate from the constant name, so a renamed constant keeps its
     * serialized form.
     */
    OVERRIDE("override"),
    UNION("union");

    /**
     * Companion is a shared TopicsStatusResolver instance held on the enum.
     */
    public static final TopicsStatusResolver Companion = new TopicsStatusResolver();

    public final String value;

    MergeType(String str){
        this.value = str;
    }

    public final String getValue() {
        return value;
    }
}
