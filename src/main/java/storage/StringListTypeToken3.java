/*
 * Gives Gson the List<String> element type through this subclass's type argument.
 */
package storage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTypeToken3 extends TypeToken<List<String>> {
    public StringListTypeToken3() {}
}
