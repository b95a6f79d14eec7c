/*
 * Subclassing TypeToken captures the generic type Set<Point> so Gson can deserialize point sets at
 * runtime.
 */
package storage;

import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.google.gson.reflect.TypeToken;

import java.util.Set;

class PointSetTypeToken2 extends TypeToken<Set<Point>> {
    public PointSetTypeToken2() {
    }
}
