/*
 * Two callbacks: a state change with no arguments, and a playing position with the duration.
 */
package lib.app.mobile.voice;

/**
 * Receives the voice player's state changes (idle, playing, paused) and the playing position.
 */
public interface VoiceListener {

    void onStateChanged();

    void onPlayProgress(int positionMs, int duration);
}
