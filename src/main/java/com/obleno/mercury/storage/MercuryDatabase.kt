package com.obleno.mercury.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The event uploader's store: one table of pending events, in insertion order. */
internal class MercuryDatabase(context: Context) : SQLiteOpenHelper(context, "mercury_events.db", null, 1) {

    private val eventDao by lazy { MercuryEventDao(this) }

    fun mercuryEventDao(): MercuryEventDao = eventDao

    /** Runs the body in one transaction: all of its changes are kept, or none when it throws. */
    fun runInTransaction(body: () -> Unit) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            body()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL UNIQUE, client_fields BLOB NOT NULL, type TEXT NOT NULL, event TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
