// Stand-in for the Open Measurement SDK's MediaEvents (the OM SDK, carried here under
// com.obleno.omsdk, is not served by any registry): the playback events of a session's media,
// kept by the session in order.
package com.obleno.omsdk.media;

import com.obleno.omsdk.adsession.AdSession;

public final class MediaEvents {
    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents(adSession);
    }

    public void start(float duration, float volume) {
        adSession.record("mediaStart:" + duration + ":" + volume);
    }

    public void firstQuartile() {
        adSession.record("firstQuartile");
    }

    public void midpoint() {
        adSession.record("midpoint");
    }

    public void thirdQuartile() {
        adSession.record("thirdQuartile");
    }

    public void complete() {
        adSession.record("complete");
    }

    public void pause() {
        adSession.record("pause");
    }

    public void resume() {
        adSession.record("resume");
    }

    public void skipped() {
        adSession.record("skipped");
    }

    public void bufferStart() {
        adSession.record("bufferStart");
    }

    public void bufferFinish() {
        adSession.record("bufferFinish");
    }

    public void volumeChange(float volume) {
        adSession.record("volumeChange:" + volume);
    }

    public void playerStateChange(PlayerState playerState) {
        adSession.record("playerStateChange:" + playerState);
    }

    public void adUserInteraction(InteractionType interactionType) {
        adSession.record("adUserInteraction:" + interactionType);
    }
}
