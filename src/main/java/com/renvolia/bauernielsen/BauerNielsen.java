/*
 * Connects player audio events to the Nielsen AppSdk measurement calls through a single shared
 * instance. getInstance binds it to a protocol that supplies ids, station, metadata and the player
 * application, and init builds the AppSdk and registers this object as an audio listener.
 * audioEventReceived filters and de-duplicates player states, then maps them to play, stop or end.
 * play sends channel info and metadata and starts a background thread that reports the playhead
 * each second. cleanUp unregisters, ends the session and drops the SDK, so later calls do nothing
 * until init runs again.
 */
package com.renvolia.bauernielsen;

import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
      This class provides communication with the Nielsen SDK
*/
public class BauerNielsen implements AudioEventListener {

    /**
     * Created on the first getInstance call and kept for the process; cleanUp does not clear it.
     */
    private static BauerNielsen instance;

    private BauerNielsenProtocol protocol;
    private AppSdk appSdk;
    private long playheadPosition = 0;
    private boolean willSwitchContent;
    private MainApplication app;
    private PlayheadRunnable playheadRunnable;
    private StreamingApplication.PlayerState currentState = StreamingApplication.PlayerState.IDLE;
    /**
     * Only these states reach the switch in audioEventReceived; any other state, IDLE included,
     * returns early there.
     */
    private static List<StreamingApplication.PlayerState> nielsenPlayerStates  = new ArrayList<>();
    static {
        nielsenPlayerStates.add(StreamingApplication.PlayerState.BUFFERING);
        nielsenPlayerStates.add(StreamingApplication.PlayerState.PLAYING);
        nielsenPlayerStates.add(StreamingApplication.PlayerState.PAUSED);
        nielsenPlayerStates.add(StreamingApplication.PlayerState.STOPPED);
        nielsenPlayerStates.add(StreamingApplication.PlayerState.MUTE_FOR_CALL);
        nielsenPlayerStates.add(StreamingApplication.PlayerState.UNMUTE_CALL_END);
    }

    /**
     * A null protocol leaves the field null, so init and play return without doing anything.
     */
    private BauerNielsen(final BauerNielsenProtocol protocol) {
        if(protocol == null) {
            return;
        }

        this.protocol = protocol;
    }

    /**
     * The protocol only matters on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static BauerNielsen getInstance(final BauerNielsenProtocol protocol) {

        if(instance == null) {
            instance = new BauerNielsen(protocol);
        }

        return instance;
    }

    public void init() {
        try {
            createNewNielsenInstance();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createNewNielsenInstance() throws JSONException {
        if(protocol == null) return;
        Log.d("createNewNielsenInstance()");

        // A new SDK instance starts reporting from zero rather than from an old session's
        // position.
        playheadPosition = 0;

        final JSONObject appSdkConfig = new JSONObject()

                .put(Constants.APP_ID, protocol.getNielsenAppId())
                .put(Constants.SFCODE, protocol.getSfCode());

        // The dev-debug key is added only for DEBUG builds and is absent in RELEASE builds.
        if(protocol.getBuildType() == BauerNielsenProtocol.BuildType.DEBUG) {
            appSdkConfig.put(Constants.DEBUG_MODE, Constants.DEBUG);
        }

        app = protocol.getAppContext();

        // The listener is registered before the SDK exists, but the handlers check appSdk for null
        // before using it.
        app.addAudioEventListener(this);
        Log.d("appSdkConfig: " + appSdkConfig.toString(2));
        // The notifier only logs the event's three values.
        appSdk = new AppSdk(app, appSdkConfig, new IAppNotifier() {
            @Override
            public void onAppSdkEvent(long arg0, int arg1, String arg2) {
                Log.d(""+arg0);
                Log.d(""+arg1);
                Log.d(""+arg2);
            }
        });
    }

    /**
     * Unlike end, stop keeps playheadPosition and willSwitchContent, so a later play resumes the
     * same session.
     */
    public void stop() {
        Log.d("stop()");
        if(appSdk == null) return;
        stopPlayheadUpdates();
        appSdk.stop();
    }

    /**
     * Clears willSwitchContent, so the next PLAYING event plays without ending again.
     */
    public void end() {
        Log.d("end()");
        if(appSdk == null) return;
        stopPlayheadUpdates();
        appSdk.end();
        playheadPosition = 0;
        willSwitchContent = false;
    }

    /**
     * play is sent before loadMetadata. If either throws JSONException, the metadata step may be
     * skipped, but playhead updates still start. A null station id sends an empty channel object.
     */
    public void play() {
        Log.d("play()");
        if(appSdk == null || protocol == null) return;
        try {
            appSdk.play(generateChannelInfo(protocol.getStationId()));
            loadMetadata();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startPlayheadUpdates();
    }

    public void loadMetadata() throws JSONException {
        if(appSdk == null || protocol == null) return;
        final JSONObject metaData = generateContentMetadata(protocol.getContentMetaData());
        Log.d("jsonObject: " + metaData.toString(2));
        appSdk.loadMetadata(metaData);
    }

    /**
     * Null metadata gives an empty object. isAudio becomes "true"/"false" and isfullepisode
     * "y"/"n". stationType is sent as its ordinal: OTA2 gives 2, and null falls back to CUSTOM,
     * giving 0. With org.json, a null string field removes its key instead of storing null.
     */
    private JSONObject generateContentMetadata(final ContentMetadata contentMetadata) throws JSONException {
        if(contentMetadata == null) return new JSONObject();
        return new JSONObject()
                .put(Constants.TYPE, contentMetadata.type)
                .put(Constants.IS_AUDIO, String.valueOf(contentMetadata.isAudio))
                .put(Constants.ASSET_ID, contentMetadata.assetId)
                .put(Constants.PROGRAM, contentMetadata.program)
                .put(Constants.TITLE, contentMetadata.title)
                .put(Constants.LENGTH, contentMetadata.length)
                .put(Constants.AIR_DATE, contentMetadata.airDateStr)
                .put(Constants.SCHEDULED_END_DATE, contentMetadata.scheduledEndDateStr)
                .put(Constants.IS_FULL_EPISODE, contentMetadata.isfullepisode ? "y" : "n")
                .put(Constants.AD_LOAD_TYPE, contentMetadata.adLoadType)
                .put(Constants.STATION_TYPE, (contentMetadata.stationType != null ? contentMetadata.stationType : ContentMetadata.StationType.CUSTOM).ordinal())
                .put(Constants.STATION_ID, contentMetadata.stationId)
                .put(Constants.SUB_BRAND, contentMetadata.subBrand);

    }

    private JSONObject generateChannelInfo(final String channelName) throws JSONException {
        if(channelName == null) return new JSONObject();
        Log.d("channelName: " + channelName);
        return new JSONObject().put(Constants.CHANNEL_NAME, channelName);
    }

    /**
     * Starts a new thread ticking every 1000 ms only when no runnable is held or the held one has
     * stopped, so repeated play calls do not stack threads.
     */
    private void startPlayheadUpdates() {
        Log.d("startPlayheadUpdates()");
        if(playheadRunnable == null || !playheadRunnable.isRunning) {
            playheadRunnable = new PlayheadRunnable(1000);
            new Thread(playheadRunnable).start();
        }
    }

    /**
     * Only lowers the flag; the worker finishes its current sleep and exits on the next loop
     * check. The reference is dropped, so a later start creates a fresh runnable.
     */
    private void stopPlayheadUpdates() {
        Log.d("stopPlayheadUpdates()");
        if(playheadRunnable == null) return;

        playheadRunnable.isRunning = false;
        playheadRunnable = null;
    }

    private class PlayheadRunnable implements Runnable {

        private long interval;
        /**
         * Volatile because the caller's thread writes it and the worker thread reads it.
         */
        volatile boolean isRunning = true;

        PlayheadRunnable(final long interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            while(isRunning) {
                updatePlayheadPosition();
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isRunning = false;
        }
    }

    private void updatePlayheadPosition() {
        Log.d("updatePlayheadPosition()");

        if(appSdk == null) return;

        // A result of -1 means no usable position, and it is not sent to the SDK.
        playheadPosition = getPlayheadPosition();
        if(playheadPosition >= 0) {
            appSdk.setPlayheadPosition(playheadPosition);
        }
    }

    public void setWillSwitchContent(final boolean will) {
        willSwitchContent = will;
    }

    /**
     * Live playback is checked first and reports the current wall-clock time in seconds. On-demand
     * playing or paused reports the stream position in seconds, for example 95500 ms gives 95.
     */
    private long getPlayheadPosition() {
        if(app == null) {
            return -1;
        }

        if(app.isPlaying()) {
            return System.currentTimeMillis() / 1000;
        } else if(app.isOnDemandPlaying() || app.isOnDemandPaused()) {
            final long millis = app.getOnDemandPosition();
            return millis / 1000;
        }
        return -1;
    }

    /**
     * The state is stored before the switch, so a repeated event of the same state is ignored.
     * With willSwitchContent set, PLAYING or UNMUTE_CALL_END ends the old session before play
     * starts a new one.
     */
    @Override
    public void audioEventReceived(final AudioEvent event) {

        if(event == null) {
            return;
        }

        Log.d("audioEventReceived : " + event.state.name());
        if(!nielsenPlayerStates.contains(event.state)) {
            Log.d("Not a nielsen relevant state exit early");
            return;
        }

        if(currentState == event.state) {
            Log.d("State has not changed exit early");
            return;
        }
        currentState = event.state;

        switch (currentState) {
            case IDLE:
                break;
            case BUFFERING:{
                stopPlayheadUpdates();
                break;
            }
            case PLAYING:
            case UNMUTE_CALL_END:{
                if(willSwitchContent) {
                    end();
                }
                play();
                break;
            }
            case PAUSED:
            case MUTE_FOR_CALL:
            case STOPPED:{
                stop();
                break;
            }
        }

    }

    /**
     * Returns null until init has created the SDK.
     */
    public String getOptOutUrl() {
        if(appSdk == null) return null;

        return appSdk.userOptOutURLString();
    }

    /**
     * The listener is removed first so no event arrives during teardown. end runs while appSdk is
     * still set. currentState is reset so the first event after a new init is not taken as
     * unchanged.
     */
    public void cleanUp() {
        if(app != null) {
            app.removeAudioEventListener(this);
        }
        end();
        currentState = StreamingApplication.PlayerState.IDLE;
        appSdk = null;
        app = null;
    }
}
