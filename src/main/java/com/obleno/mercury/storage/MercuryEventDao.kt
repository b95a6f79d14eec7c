package com.obleno.mercury.storage

import android.content.ContentValues

/** Reads and writes the pending events of [database]. */
internal class MercuryEventDao(val database: MercuryDatabase) {

    fun insert(event: MercuryEvent) {
        database.writableDatabase.insertOrThrow("events", null, ContentValues().apply {
            put("uuid", event.uuid)
            put("client_fields", event.clientFields)
            put("type", event.type)
            put("event", event.event)
        })
    }

    fun findAll(): List<MercuryEvent> =
        database.readableDatabase.rawQuery("SELECT uuid, client_fields, type, event FROM events ORDER BY id", null).use { cursor ->
            val events = ArrayList<MercuryEvent>()
            while (cursor.moveToNext()) {
                events.add(MercuryEvent(cursor.getString(0), cursor.getBlob(1), cursor.getString(2), cursor.getString(3)))
            }
            events
        }

    fun deleteEvents(events: List<MercuryEvent>) {
        val db = database.writableDatabase
        events.forEach { db.delete("events", "uuid = ?", arrayOf(it.uuid)) }
    }
}
