package com.renvolia.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Settings fresh(String name) {
        Settings settings = new Settings();
        settings.load(context, name);
        return settings;
    }

    @Test
    public void savedValuesReadBackThroughAFreshLoad() {
        Settings settings = fresh("TestSettings");
        settings.set("userIdv9", "42");
        settings.set("appStarts", 3);
        settings.set("rateLastDisplayTime", 1700000000000L);
        settings.set("showPassword", true);
        settings.set("gone", "soon");
        settings.delete("gone");
        assertTrue(settings.contains("userIdv9"));
        settings.save();
        settings.set("unsaved", "never written");

        Settings read = fresh("TestSettings");
        assertEquals("42", read.getString("userIdv9"));
        assertEquals(3, read.getInt("appStarts"));
        assertEquals(1700000000000L, read.getLong("rateLastDisplayTime"));
        assertTrue(read.getBoolean("showPassword"));
        assertFalse(read.contains("gone"));
        assertFalse(read.contains("unsaved"));
        assertEquals(4, read.getAll().size());
        assertFalse(fresh("OtherSettings").contains("userIdv9"));

        read.deleteAll();
        read.saveAsync();
        assertTrue(fresh("TestSettings").getAll().isEmpty());
    }

    @Test
    public void aValueNeverSetReadsAsNullMinusOneOrFalse() {
        Settings settings = fresh("TestSettings");
        assertFalse(settings.contains("missing"));
        assertNull(settings.getString("missing"));
        assertEquals(-1, settings.getInt("missing"));
        assertEquals(-1L, settings.getLong("missing"));
        assertFalse(settings.getBoolean("missing"));
    }
}
