/*
 * Appends key then value to the builder, returning its entire accumulated text.
 */
package text;

public abstract class TextAppender {

    public static String appendPair(StringBuilder builder, String key, String value) {
        builder.append(key);
        builder.append(value);
        return builder.toString();
    }
}
