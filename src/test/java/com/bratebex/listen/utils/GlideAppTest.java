package com.bratebex.listen.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideAppTest {

    @Test
    public void glideBuildsTheAppsTypedRequestsThroughItsGeneratedModule() {
        // Glide finds the generated module by name; without it the app's 35 GlideApp.with calls fail
        GlideRequests requests = GlideApp.with(RuntimeEnvironment.getApplication());
        assertEquals(GlideRequests.class, requests.getClass());
        GlideRequest<Drawable> request = requests.load("http://127.0.0.1/image.png").override(600, 600);
        assertEquals(GlideRequest.class, request.getClass());
    }
}
