// Stand-in for androidx.media's VolumeProviderCompat (not served by any reachable registry): only the
// members this project calls. It keeps the current volume; subclasses override onSetVolumeTo and
// onAdjustVolume, which MediaControllerCompat.setVolumeTo/adjustVolume call while the session
// plays to this provider.
package androidx.media;

public abstract class VolumeProviderCompat {

    public static final int VOLUME_CONTROL_FIXED = 0;
    public static final int VOLUME_CONTROL_RELATIVE = 1;
    public static final int VOLUME_CONTROL_ABSOLUTE = 2;

    private final int controlType;
    private final int maxVolume;
    private int currentVolume;

    public VolumeProviderCompat(int volumeControl, int maxVolume, int currentVolume) {
        this.controlType = volumeControl;
        this.maxVolume = maxVolume;
        this.currentVolume = currentVolume;
    }

    public final int getCurrentVolume() {
        return currentVolume;
    }

    public final int getVolumeControl() {
        return controlType;
    }

    public final int getMaxVolume() {
        return maxVolume;
    }

    public final void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }

    /** Called for an absolute volume request; does nothing unless overridden. */
    public void onSetVolumeTo(int volume) {
    }

    /** Called for a relative volume request (-1, 0 or 1); does nothing unless overridden. */
    public void onAdjustVolume(int direction) {
    }
}
