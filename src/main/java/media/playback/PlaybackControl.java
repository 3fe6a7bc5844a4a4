/*
 * Contract for a playback component: start, stop, mute, activity query, task posting and status
 * callbacks.
 */
package media.playback;

public interface PlaybackControl {

    void start();
    void stop();
    void setMuted(boolean enabled);
    void setListener(StatusListener listener);
    boolean isActive();
    void post(Runnable runnable);

    interface StatusListener {

        void onStatus(boolean ok, String message);
    }
}
