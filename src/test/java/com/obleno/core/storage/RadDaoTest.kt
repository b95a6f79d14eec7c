package com.obleno.core.storage

import androidx.room.Room
import com.obleno.core.podcast.internal.rad.db.EventModel
import com.obleno.core.podcast.internal.rad.db.SessionModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The podcast tracking store: events and sessions stored, loaded, aged out and unlocked. */
@RunWith(RobolectricTestRunner::class)
class RadDaoTest {
    private val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RadDatabase::class.java)
        .allowMainThreadQueries()
        .build()
    private val dao = database.radDao()

    @After
    fun close() = database.close()

    private fun event(url: String, trigger: Long, locked: Long = 0L) =
        EventModel(0, "s1", url, "2026-12-14T10:00:00Z", trigger, "{\"a\":1}", null, locked)

    @Test
    fun storesAndLoadsEventsAndSessions() {
        dao.insert(event("https://t.example/1", 100L))
        dao.insert(event("https://t.example/1", 200L))
        dao.insert(event("https://t.example/2", 300L))
        dao.insert(SessionModel("https://pod.example/ep1", "s1", 10L, 20L))

        val events = dao.getAllEvents()
        // ids are assigned on insert, and every field comes back as stored
        assertEquals(listOf(1, 2, 3), events.map { it.id })
        assertEquals(EventModel(3, "s1", "https://t.example/2", "2026-12-14T10:00:00Z", 300L, "{\"a\":1}", null, 0L), events[2])
        assertEquals(listOf(100L, 200L), dao.fetchEventsByTrackingUrl("https://t.example/1", 5).map { it.triggerTimestamp })
        assertEquals(1, dao.fetchEventsByTrackingUrl("https://t.example/1", 1).size)
        assertEquals(listOf("https://t.example/1", "https://t.example/2"), dao.getTrackingUrls().sorted())
        assertEquals(SessionModel("https://pod.example/ep1", "s1", 10L, 20L), dao.findSession("https://pod.example/ep1"))
        assertNull(dao.findSession("https://pod.example/other"))
    }

    @Test
    fun aSessionIsKeyedByItsPodcastUrl() {
        dao.insert(SessionModel("https://pod.example/ep1", "s1", 10L, 20L))
        dao.insert(SessionModel("https://pod.example/ep1", "s2", 30L, 40L))
        assertEquals(listOf(SessionModel("https://pod.example/ep1", "s2", 30L, 40L)), dao.getAllSessions())

        dao.update(SessionModel("https://pod.example/ep1", "s2", 30L, 90L))
        dao.insert(SessionModel("https://pod.example/ep2", "s3", 50L, 60L))
        // sessions last read more than 25 before now (100) go
        dao.deleteOlderSessions(25L, 100L)
        assertEquals(listOf("https://pod.example/ep1"), dao.getAllSessions().map { it.podcastUrl })

        dao.delete(dao.findSession("https://pod.example/ep1")!!)
        assertEquals(emptyList<SessionModel>(), dao.getAllSessions())
    }

    @Test
    fun oldListedAndDeletedEventsGoAndLockedOnesAreUnlocked() {
        dao.insert(event("u", 100L, locked = 5L))
        dao.insert(event("u", 200L))
        dao.insert(event("u", 300L, locked = 7L))
        dao.insert(event("u", 400L))
        dao.insert(event("u", 500L))

        // triggered more than 150 before now (400)
        dao.deleteOlderEvents(150L, 400L)
        assertEquals(listOf(3, 4, 5), dao.getAllEvents().map { it.id })

        dao.deleteEventsFromList(listOf(4, 99))
        dao.delete(EventModel(id = 5))
        dao.unlockEvents()
        assertEquals(listOf(EventModel(3, "s1", "u", "2026-12-14T10:00:00Z", 300L, "{\"a\":1}", null, 0L)), dao.getAllEvents())

        dao.update(event("v", 301L).apply { id = 3 })
        assertEquals("v", dao.getAllEvents().single().trackingUrl)
        dao.deleteAllEvents()
        assertEquals(emptyList<EventModel>(), dao.getAllEvents())
    }
}
