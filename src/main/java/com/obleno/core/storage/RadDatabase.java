package com.obleno.core.storage;

import androidx.room.RoomDatabase;

/**
 * The podcast tracking database: its events and sessions, reached through RadDao. Built with
 * Room.databaseBuilder, which finds RadDatabase_Impl.
 */
public abstract class RadDatabase extends RoomDatabase {
    public abstract RadDao radDao();
}
