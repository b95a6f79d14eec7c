/*
 * Gson type token that also carries List<String>, the same type as StringListTypeToken4.
 */
package storage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTypeTokenCopy extends TypeToken<List<String>> {
    public StringListTypeTokenCopy() {}
}
