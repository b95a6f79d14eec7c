package com.obleno.core.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.EventModel;
import com.obleno.core.podcast.internal.rad.db.SessionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * RadDao over the statements and adapters of this package.
 */
public final class RadDao_Impl implements RadDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfEventModel;
    private final EntityInsertionAdapter __insertionAdapterOfSessionModel;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEventModel;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSessionModel;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfEventModel;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfSessionModel;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvents;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllSessions;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderEvents;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderSessions;
    private final SharedSQLiteStatement __preparedStmtOfUnlockEvents;

    public RadDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEventModel = new EventInsertAdapter(__db);
        this.__insertionAdapterOfSessionModel = new SessionInsertAdapter(__db);
        this.__deletionAdapterOfEventModel = new EventDeleteAdapter(__db);
        this.__deletionAdapterOfSessionModel = new SessionDeleteAdapter(__db);
        this.__updateAdapterOfEventModel = new EventUpdateAdapter(__db);
        this.__updateAdapterOfSessionModel = new SessionUpdateAdapter(__db);
        this.__preparedStmtOfDeleteAllEvents = new DeleteAllEventsQuery(__db);
        this.__preparedStmtOfDeleteAllSessions = new DeleteAllSessionsQuery(__db);
        this.__preparedStmtOfDeleteOlderEvents = new DeleteOldEventsQuery(__db);
        this.__preparedStmtOfDeleteOlderSessions = new DeleteOldSessionsQuery(__db);
        this.__preparedStmtOfUnlockEvents = new UnlockEventsQuery(__db);
    }

    @Override
    public void insert(EventModel eventModel) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEventModel.insert(eventModel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(SessionModel model) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSessionModel.insert(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(EventModel eventModel) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfEventModel.handle(eventModel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(SessionModel sessionModel) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfSessionModel.handle(sessionModel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(EventModel eventModel) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfEventModel.handle(eventModel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(SessionModel sessionModel) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfSessionModel.handle(sessionModel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllEvents() {
        runStatement(__preparedStmtOfDeleteAllEvents, null);
    }

    @Override
    public void deleteAllSessions() {
        runStatement(__preparedStmtOfDeleteAllSessions, null);
    }

    @Override
    public void deleteOlderEvents(long maxAge, long now) {
        runStatement(__preparedStmtOfDeleteOlderEvents, new long[]{maxAge, now});
    }

    @Override
    public void deleteOlderSessions(long maxAge, long now) {
        runStatement(__preparedStmtOfDeleteOlderSessions, new long[]{maxAge, now});
    }

    @Override
    public void unlockEvents() {
        runStatement(__preparedStmtOfUnlockEvents, null);
    }

    private void runStatement(SharedSQLiteStatement statement, long[] args) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = statement.acquire();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                _stmt.bindLong(i + 1, args[i]);
            }
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            statement.release(_stmt);
        }
    }

    @Override
    public void deleteEventsFromList(List<Integer> list) {
        __db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM events WHERE id IN (");
        StringUtil.appendPlaceholders(_stringBuilder, list.size());
        _stringBuilder.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (Integer _item : list) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<EventModel> fetchEventsByTrackingUrl(String trackingUrl, final int limit) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE trackingUrl = ? LIMIT ?", 2);
        if (trackingUrl == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, trackingUrl);
        }
        _statement.bindLong(2, limit);
        return queryEvents(_statement);
    }

    @Override
    public List<EventModel> getAllEvents() {
        return queryEvents(RoomSQLiteQuery.acquire("SELECT * FROM events", 0));
    }

    private List<EventModel> queryEvents(RoomSQLiteQuery _statement) {
        return query(_statement, new String[]{"id", "sessionId", "trackingUrl", "eventTime", "triggerTimestamp",
                "topLevelParams", "customParams", "lockedTimestamp"}, (_cursor, _c) -> new EventModel(
                _cursor.getInt(_c[0]), _cursor.getString(_c[1]), _cursor.getString(_c[2]), _cursor.getString(_c[3]),
                _cursor.getLong(_c[4]), _cursor.getString(_c[5]), _cursor.getString(_c[6]), _cursor.getLong(_c[7])));
    }

    @Override
    public SessionModel findSession(final String podcastUrl) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sessions WHERE podcastUrl = ? LIMIT 1", 1);
        if (podcastUrl == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, podcastUrl);
        }
        final List<SessionModel> _sessions = querySessions(_statement);
        return _sessions.isEmpty() ? null : _sessions.get(0);
    }

    @Override
    public List<SessionModel> getAllSessions() {
        return querySessions(RoomSQLiteQuery.acquire("SELECT * FROM sessions", 0));
    }

    private List<SessionModel> querySessions(RoomSQLiteQuery _statement) {
        return query(_statement, new String[]{"podcastUrl", "sessionId", "timestamp", "lastread"}, (_cursor, _c) -> new SessionModel(
                _cursor.getString(_c[0]), _cursor.getString(_c[1]), _cursor.getLong(_c[2]), _cursor.getLong(_c[3])));
    }

    @Override
    public List<String> getTrackingUrls() {
        return query(RoomSQLiteQuery.acquire("SELECT DISTINCT trackingUrl FROM events", 0), new String[0], (_cursor, _c) -> _cursor.getString(0));
    }

    /** A row read from the cursor, given the indexes of the named columns. */
    private interface RowReader<T> {
        T read(Cursor cursor, int[] columns);
    }

    /** Runs the query and reads each row; the named columns must all be there. */
    private <T> List<T> query(RoomSQLiteQuery _statement, String[] columnNames, RowReader<T> reader) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int[] _columns = new int[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                _columns[i] = CursorUtil.getColumnIndexOrThrow(_cursor, columnNames[i]);
            }
            final List<T> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(reader.read(_cursor, _columns));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
