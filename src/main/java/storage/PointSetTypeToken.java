/*
 * Gson type token that carries the generic type Set<Point> for deserialization.
 */
package storage;

import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.google.gson.reflect.TypeToken;

import java.util.Set;

class PointSetTypeToken extends TypeToken<Set<Point>> {
    public PointSetTypeToken() {}
}
