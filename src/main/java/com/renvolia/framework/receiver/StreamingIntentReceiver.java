/*
 * Routes headphone-unplug broadcasts and media-button key presses to playback services by starting
 * them with action-string intents. onReceive picks a handler from the application-wide on-demand
 * state. Each handler then targets the cast service when a cast session is connected, and
 * otherwise the local on-demand service or the live streaming service. Action names are built as
 * the target service's package name plus a suffix such as ".action.STOP". The protected getters
 * let a subclass swap in other service classes, which also changes that prefix.
 */
package com.renvolia.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandService;
import com.renvolia.framework.player.StreamingService;

public class StreamingIntentReceiver extends BroadcastReceiver {

	public StreamingIntentReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception from either handler, such as a null action or a missing key-event extra,
		// is caught and only printed, so a bad broadcast never propagates out of onReceive.
		try{
			// On-demand mode is checked first. When MainApplication has no instance, both checks
			// are false and the broadcast is ignored.
			if(isOD()){
				handleODEvent(context, intent);
			} else if(isLive()){
				handleLiveEvent(context, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True while on-demand content is either playing or paused, so a paused on-demand item still
	 * keeps media keys in on-demand mode.
	 */
	protected boolean isOD(){
		MainApplication app = MainApplication.getInstance();
		return app != null && (app.isOnDemandPlaying() || app.isOnDemandPaused());
	}

	/**
	 * With a non-null application instance, this is exactly the complement of isOD, so one of the
	 * two handlers always runs.
	 */
	protected boolean isLive(){
		MainApplication app = MainApplication.getInstance();
		return app != null && !app.isOnDemandPlaying() && !app.isOnDemandPaused();
	}

	private void handleODEvent(Context context, Intent intent){

		// Returns without action when either argument is null.
		if (context == null || intent == null){
			return;
		}

		// The toast always shows. Local on-demand playback is stopped only when no cast session is
		// connected, so playback on a cast device continues after an unplug.
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();

			// away from 3.5mm jack
			if(!AimChromecast.getInstance().isConnected()) {
				context.startService(new Intent(getOnDemandServicePackageName()+".action.STOP", null, context, getOnDemandServiceClass()));
			}
		}

		else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			// The key event is read from the intent extras and cast directly. Only key-down events
			// act, so a press that sends both down and up runs one command.
			KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return;

			switch (event.getKeyCode()) {
				// The headset hook button shares the play/pause toggle in on-demand mode.
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					if(AimChromecast.getInstance().isConnected()) {
						context.startService(new Intent(getChromecastServicePackageName()+".action.PLAY_PAUSE", null, context, getChromecastServiceClass()));
					} else {
						context.startService(new Intent(getOnDemandServicePackageName()+".action.PLAY_PAUSE", null, context, getOnDemandServiceClass()));
					}
					break;

				case KeyEvent.KEYCODE_MEDIA_STOP:
					if(AimChromecast.getInstance().isConnected()){
						context.startService(new Intent(getChromecastServicePackageName()+".action.STOP", null, context, getChromecastServiceClass()));
					} else {
						context.startService(new Intent(getOnDemandServicePackageName()+".action.STOP", null, context, getOnDemandServiceClass()));
					}
					break;

				case KeyEvent.KEYCODE_MEDIA_PLAY:
					// A PLAY key while on-demand content is already playing sends PAUSE_ONDEMAND,
					// so the key acts as a toggle. Otherwise it sends PLAY.
					if(MainApplication.getInstance().isOnDemandPlaying()) {	// toggle pause - play
						if(AimChromecast.getInstance().isConnected()) {
							context.startService(new Intent(getChromecastServicePackageName()+".action.PAUSE_ONDEMAND", null, context, getChromecastServiceClass()));
						} else {
							context.startService(new Intent(getOnDemandServicePackageName()+".action.PAUSE_ONDEMAND", null, context, getOnDemandServiceClass()));
						}
					} else {
						if(AimChromecast.getInstance().isConnected()) {
							context.startService(new Intent(getChromecastServicePackageName()+".action.PLAY", null, context, getChromecastServiceClass()));
						} else {
							context.startService(new Intent(getOnDemandServicePackageName()+".action.PLAY", null, context, getOnDemandServiceClass()));
						}
					}
					break;

				// PAUSE sends the same PAUSE_ONDEMAND action as the pause branch of the PLAY
				// toggle.
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					if(AimChromecast.getInstance().isConnected()) {
						context.startService(new Intent(getChromecastServicePackageName()+".action.PAUSE_ONDEMAND", null, context, getChromecastServiceClass()));
					} else {
						context.startService(new Intent(getOnDemandServicePackageName()+".action.PAUSE_ONDEMAND", null, context, getOnDemandServiceClass()));
					}
					break;
			}
		}
	}

	/**
	 * Mirrors handleODEvent but targets the live streaming service. Unlike on-demand mode, it has
	 * no headset-hook case and it adds next and previous.
	 */
	private void handleLiveEvent(Context context, Intent intent){

		if(context == null || intent == null){
			return;
		}

		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
			Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();

			// away from 3.5mm jack
			if(!AimChromecast.getInstance().isConnected()) {
				context.startService(new Intent(getStreamingServicePackageName()+".action.STOP", null, context, getStreamingServiceClass()));
			}
		}

		else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){

			KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return;

			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					if(AimChromecast.getInstance().isConnected()) {
						context.startService(new Intent(getChromecastServicePackageName()+".action.PLAY_PAUSE", null, context, getChromecastServiceClass()));
					} else {
						context.startService(new Intent(getStreamingServicePackageName()+".action.PLAY_PAUSE", null, context, getStreamingServiceClass()));
					}
					break;

				case KeyEvent.KEYCODE_MEDIA_STOP:
				// For live streams a pause key is handled as STOP, both locally and on the cast
				// service.
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					if(AimChromecast.getInstance().isConnected()) {
						context.startService(new Intent(getChromecastServicePackageName()+".action.STOP", null, context, getChromecastServiceClass()));
					} else {
						context.startService(new Intent(getStreamingServicePackageName()+".action.STOP", null, context, getStreamingServiceClass()));
					}
					break;

				case KeyEvent.KEYCODE_MEDIA_PLAY:
					// The toggle here checks isPlaying rather than isOnDemandPlaying, and its
					// playing branch sends STOP, not a pause.
					if(MainApplication.getInstance().isPlaying()) {
						if(AimChromecast.getInstance().isConnected()) {
							context.startService(new Intent(getChromecastServicePackageName()+".action.STOP", null, context, getChromecastServiceClass()));
						} else {
							context.startService(new Intent(getStreamingServicePackageName()+".action.STOP", null, context, getStreamingServiceClass()));
						}
					} else {
						if(AimChromecast.getInstance().isConnected()) {
							context.startService(new Intent(getChromecastServicePackageName()+".action.PLAY", null, context, getChromecastServiceClass()));
						} else {
							context.startService(new Intent(getStreamingServicePackageName()+".action.PLAY", null, context, getStreamingServiceClass()));
						}
					}
					break;

				// Next and previous are mapped only in live mode; in on-demand mode these keys
				// fall through the switch and do nothing.
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					if(AimChromecast.getInstance().isConnected()) {
						context.startService(new Intent(getChromecastServicePackageName()+".action.NEXT", null, context, getChromecastServiceClass()));
					} else {
						context.startService(new Intent(getStreamingServicePackageName()+".action.NEXT", null, context, getStreamingServiceClass()));
					}
					break;

				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					if(AimChromecast.getInstance().isConnected()) {
						context.startService(new Intent(getChromecastServicePackageName()+".action.PREVIOUS", null, context, getChromecastServiceClass()));
					} else {
						context.startService(new Intent(getStreamingServicePackageName()+".action.PREVIOUS", null, context, getStreamingServiceClass()));
					}
					break;
			}
		}
	}

	/**
	 * The action prefix is the service class's package. For example, StreamingService in
	 * com.renvolia.framework.player gives "com.renvolia.framework.player.action.STOP".
	 */
	protected String getStreamingServicePackageName(){
		return getStreamingServiceClass().getPackage().getName();
	}

	/**
	 * Overriding this also changes the action prefix through the package-name getter, so a
	 * substitute service must accept actions named after its own package.
	 */
	protected Class getStreamingServiceClass(){
		return StreamingService.class;
	}

	protected String getOnDemandServicePackageName(){
		return getOnDemandServiceClass().getPackage().getName();
	}

	protected Class getOnDemandServiceClass(){
		return OnDemandService.class;
	}

	protected String getChromecastServicePackageName(){
		return getChromecastServiceClass().getPackage().getName();
	}

	protected Class getChromecastServiceClass(){
		return AimChromecastService.class;
	}

}
