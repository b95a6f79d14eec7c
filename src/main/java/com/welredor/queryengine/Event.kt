package com.welredor.queryengine

/**
 * A tracked event: its name and its properties (which hold "name", "time", "session_id" and
 * "view_id" beside the event's own).
 */
data class Event<P>(val name: String, val properties: PropertyObject<P>)
