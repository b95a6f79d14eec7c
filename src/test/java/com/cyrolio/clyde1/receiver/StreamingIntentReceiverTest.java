package com.cyrolio.clyde1.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.cyrolio.clyde1.Application;
import com.cyrolio.clyde1.BauerStreamingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Media buttons reach the shell's own streaming service, with the actions it answers to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamingIntentReceiverTest {

    @Test
    public void mediaButtonsWhileLiveGoToTheShellsStreamingService() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        StreamingIntentReceiver receiver = new StreamingIntentReceiver();
        String shell = BauerStreamingService.class.getPackage().getName();

        int[] keys = {KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY};
        String[] actions = {"NEXT", "PREVIOUS", "PLAY_PAUSE", "PLAY"};
        for (int i = 0; i < keys.length; i++) {
            receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(BauerStreamingService.class.getName(), started.getComponent().getClassName());
            assertEquals(shell + ".action." + actions[i], started.getAction());
        }
    }
}
