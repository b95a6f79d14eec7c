/*
 * Subclasses TypeToken so Gson can recover the full Set<Point> type.
 */
package storage;

import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.google.gson.reflect.TypeToken;

import java.util.Set;

class PointSetToken extends TypeToken<Set<Point>> {
    public PointSetToken() {}
}
