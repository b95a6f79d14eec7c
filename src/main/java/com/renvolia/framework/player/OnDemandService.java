/*
 * Runs on-demand playback as a bound service that hands each command to one of two binders, a
 * simple one or an Exo one, chosen in onBind. Notification actions arrive in onStartCommand and
 * are matched against names built from this class's package. They then reach the process methods,
 * which forward to binderSimple when it is set and otherwise to binderExo. With no binder yet,
 * each command does nothing. Commands are ignored while a Chromecast session is connected, and
 * cleanup in onDestroy and onTaskRemoved goes through the same binders.
 */
package com.renvolia.framework.player;

import android.content.Intent;
import android.os.IBinder;

import com.renvolia.framework.chromecast.AimChromecast;

public class OnDemandService extends AudioService {
	// static audio library
	private static AudioLibrary audioLibrary = AudioLibrary.NATIVE;

	/**
	 * The field is static, so a choice applies to every later bind in the process; onBind reads it
	 * only when the intent names neither library.
	 */
	public static AudioLibrary getAudioLibrary() {
		return audioLibrary;
	}

	public static void setAudioLibrary(final AudioLibrary library) {
		audioLibrary = library;
	}

	// binder
	protected OnDemandServiceBinderSimple binderSimple = null;
	/**
	 * When both binders are set, each dispatching method uses binderSimple and never reaches
	 * binderExo.
	 */
	protected OnDemandServiceBinderExo binderExo = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	// handle incoming commands
	@Override
	public int onStartCommand(Intent intent, final int flags, int startId) {
		// return if there is no intent or chromecast is in use
		if (intent == null || AimChromecast.getInstance().isConnected()) {
			return START_NOT_STICKY;
		}
		// handle commands
		String action = intent.getAction();
		if (action != null) {
			// Actions are namespaced with this class's package, so senders must build names the
			// same way, for example "com.renvolia.framework.player.action.PLAY".
			if (action.equals(getClass().getPackage().getName() + ".action.PLAY")) {
				processPlayRequest();
			} else if (action.equals(getClass().getPackage().getName() + ".action.STOP")) {
				processStopRequest();
			} else if (action.equals(getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND")) {
				processPauseRequest();
			} else if (action.equals(getClass().getPackage().getName() + ".action.PLAY_PAUSE")) {
				processPlayPauseRequest();
			} else if (action.equals(getClass().getPackage().getName() + ".action.NEXT")) {
				processNextRequest();
			} else if (action.equals(getClass().getPackage().getName() + ".action.PREVIOUS")) {
				processPreviousRequest();
			} else if (action.equals(getClass().getPackage().getName() + ".action.FORWARD")) {
				processForwardRequest();
			} else if (action.equals(getClass().getPackage().getName() + ".action.REWIND")) {
				processRewindRequest();
			}
		}
		// START_NOT_STICKY means that if the system kills the service, it is not recreated just to
		// deliver a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * With no binder this reports false, so PLAY_PAUSE becomes a play request, which also does
	 * nothing.
	 */
	private boolean isPlaying() {
		if (binderSimple != null) {
			return binderSimple.isPlaying();
		} else if (binderExo != null) {
			return binderExo.isPlaying();
		}
		return false;
	}

	private void processPlayPauseRequest() {
		if (isPlaying()) {
			processPauseRequest();
		} else {
			processPlayRequest();
		}
	}

	// updates the notification
	protected void updateNotification() {
		if (binderSimple != null) {
			binderSimple.updateNotification();
		} else if (binderExo != null) {
			binderExo.updateNotification();
		}
	}

	private void closeNotification() {
		if (binderSimple != null) {
			binderSimple.hideNotification();
		} else if (binderExo != null) {
			binderExo.hideNotification();
		}
	}

	@Override
	public void onDestroy() {
		// Unlike the commands, cleanup handles both binders, since binds may have set either one
		// or both.
		if (binderSimple != null) {
			binderSimple.clean();
		}
		if (binderExo != null) {
			binderExo.clean();
		}
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// An intent naming either library is decided by the EXO flag alone. getBoolean gives false
		// for a missing key, so extras holding only NATIVE, whatever its value, get the simple
		// binder.
		if (intent.getExtras() != null
				&& (intent.getExtras().containsKey(AudioService.AudioLibrary.NATIVE.name()) || intent
						.getExtras().containsKey(
								AudioService.AudioLibrary.EXO.name()))) {
			if (intent.getExtras().getBoolean(AudioService.AudioLibrary.EXO.name())) {
				binderExo = new OnDemandServiceBinderExo(this);
				binderExo.onCreate(this);
				return binderExo;
			} else {
				binderSimple = new OnDemandServiceBinderSimple();
				binderSimple.onCreate(this);
				return binderSimple;
			}
		}

		// Each bind builds a new binder and overwrites its field; the other field keeps any
		// earlier binder.
		if (audioLibrary == AudioLibrary.EXO) {
			binderExo = new OnDemandServiceBinderExo(this);
			binderExo.onCreate(this);
			return binderExo;
		}
		binderSimple = new OnDemandServiceBinderSimple();
		binderSimple.onCreate(this);
		return binderSimple;
	}

	/* local requests from the notification */
	public void processPlayRequest() {
		if (binderSimple != null) {
			// Here the same pauseResumeStreaming call that processPauseRequest uses resumes a
			// paused item; any other state, playing included, goes to startStreaming.
			if (binderSimple.isPaused()) {
				binderSimple.pauseResumeStreaming(); // resume streaming
			} else {
				binderSimple.startStreaming(); // start streaming
			}
		}
		else if (binderExo != null) {
			if (binderExo.isPaused()) {
				binderExo.pauseResumeStreaming(); // resume streaming
			} else {
				binderExo.startStreaming(); // start streaming
			}
		}
	}

	public void processStopRequest() {
		if (binderSimple != null) {
			binderSimple.stopStreaming();
		}
		else if (binderExo != null) {
			binderExo.stopStreaming();
		}
	}

	/**
	 * Sends the same call that resumes a paused item, so the result depends on the binder's state;
	 * processPlayPauseRequest calls this only while playing.
	 */
	public void processPauseRequest() {
		if (binderSimple != null) {
			binderSimple.pauseResumeStreaming(); // pause streaming
		}
		else if (binderExo != null) {
			binderExo.pauseResumeStreaming(); // pause streaming
		}
	}

	public void processNextRequest() {
		if (binderSimple != null) {
			binderSimple.next();// next
		}
		else if (binderExo != null) {
			binderExo.next();// next
		}
	}

	public void processPreviousRequest() {
		if (binderSimple != null) {
			binderSimple.previous();// previous
		}
		else if (binderExo != null) {
			binderExo.previous();// previous
		}
	}

	public void processForwardRequest() {
		if (binderSimple != null) {
			binderSimple.forward();// forward
		}
		else if (binderExo != null) {
			binderExo.forward();// forward
		}
	}

	public void processRewindRequest() {
		if (binderSimple != null) {
			binderSimple.rewind();// rewind
		}
		else if (binderExo != null) {
			binderExo.rewind();// rewind
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Removing the app's task stops playback and hides the notification.
		if (binderSimple != null) {
			binderSimple.stopStreaming(); // stop streaming
			binderSimple.hideNotification(); // hide notification
		}
		else if (binderExo != null) {
			binderExo.stopStreaming(); // stop streaming
			binderExo.hideNotification(); // hide notification
		}
	}
}
