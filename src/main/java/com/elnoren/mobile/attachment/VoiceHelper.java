/*
 * Runs one shared MediaPlayer through a copied playlist of voice attachments, and moves on by
 * itself when a track ends, cannot be opened or cannot be fetched. For each track, playAt looks
 * for the recorded local file first, then a cached copy in the temp directory. Otherwise it
 * downloads the file on an OkHttp thread and hands the result back to the main thread through
 * loaded. A counter is bumped for every new track and on stop, so a late download can see that it
 * is stale. Player identity checks do the same for callbacks from a player that is no longer
 * current.
 */
package com.elnoren.mobile.attachment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.note.bean.AttVoice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import base.study.common.net.ApiClient;
import lib.app.mobile.voice.VoiceListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plays voice attachments one after another with a MediaPlayer: the local file when it is there,
 * else the uploaded file, fetched once by its object id. State: 0 idle, 1 playing, 2 paused.
 */
public class VoiceHelper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    /**
     * The URL-encoded object id is appended to this prefix.
     */
    private static final String DOWNLOAD_URL = "https://cloud.example/api/voice/download?objectid=";

    /**
     * Created lazily by getInstance; every caller shares this one player and playlist.
     */
    private static VoiceHelper instance;

    /**
     * Main-thread handler: progress ticks and finished downloads run here, so download results
     * reach the player state on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener can remove itself from inside a callback without breaking the
     * loop.
     */
    private final List<VoiceListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * A copy of the caller's list, so later changes to that list cannot shift index.
     */
    private List<Attachment> playlist = new ArrayList<>();
    private MediaPlayer player;
    private Attachment current;
    private int index;
    private int state = STATE_IDLE;
    /** Where the first voice of the list starts, in ms. */
    private int startMs;
    /** Changes on every play and stop, so a late download is dropped. */
    private int token;

    /**
     * Ticks every 500 ms while playing and stops rescheduling itself once state leaves PLAYING.
     * release also removes any tick still pending.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING && player != null) {
                for (VoiceListener l : listeners) {
                    l.onPlayProgress(player.getCurrentPosition(), player.getDuration());
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    public static synchronized VoiceHelper getInstance() {
        if (instance == null) {
            instance = new VoiceHelper();
        }
        return instance;
    }

    public void addListener(VoiceListener listener) {
        // Adding the same listener twice is ignored, so it is never notified twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VoiceListener listener) {
        listeners.remove(listener);
    }

    public Attachment getCurrentAttachment() {
        return current;
    }

    public int getState() {
        return state;
    }

    public void play(Activity activity, List<Attachment> attachments, int index) {
        play(attachments, index, 0);
    }

    /** Plays the list from item index, that one from startMs on. */
    public void play(List<Attachment> attachments, int index, int startMs) {
        // Stops first, even when the arguments turn out to be bad, so a rejected call still ends
        // what was playing.
        stop();
        // A null list or an out-of-range index leaves the helper idle, e.g. index 3 on a list of
        // three.
        if (attachments == null || index < 0 || index >= attachments.size()) {
            return;
        }
        playlist = new ArrayList<>(attachments);
        // startMs applies only to this first voice, because next resets it to 0.
        this.startMs = startMs;
        playAt(index);
    }

    private void playAt(int i) {
        index = i;
        current = playlist.get(i);
        // A new token is taken before any async work, so only the download started for this track
        // may open it.
        final int t = ++token;
        AttVoice voice = current.getAtt_voice();
        String local = voice == null ? null : voice.getLocal_Path();
        // A recorded file still on the device is used before any download.
        if (!TextUtils.isEmpty(local) && new File(local).isFile()) {
            open(local);
            return;
        }
        // objectId2 is used when present, else objectId. A voice with neither id is skipped.
        String id = voice == null ? null
                : !TextUtils.isEmpty(voice.getObjectId2()) ? voice.getObjectId2() : voice.getObjectId();
        if (TextUtils.isEmpty(id)) {
            next();
            return;
        }
        // The cache name comes from the encoded id, so a voice is fetched only once while the temp
        // file remains. Encoding keeps characters such as / out of the file name.
        final File file = new File(System.getProperty("java.io.tmpdir"), "voice_" + Uri.encode(id));
        if (file.isFile()) {
            open(file.getPath());
            return;
        }
        Request request = new Request.Builder().url(DOWNLOAD_URL + Uri.encode(id)).build();
        ApiClient.httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is treated like an unusable file: loaded with null moves on to
                // the next voice.
                loaded(t, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File result = null;
                // try-with-resources closes the response and its body on every path, and an
                // IOException while copying gives a null result.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // The copy goes to a .part file and is renamed only after it finished. An
                        // interrupted download therefore never leaves a partial file under the
                        // cache name for a later play to open.
                        File tmp = new File(file.getPath() + ".part");
                        try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                            byte[] buf = new byte[8192];
                            // The loop ends when read returns -1 at end of stream.
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                        }
                        // A failed rename gives null, so playback moves on to the next voice.
                        result = tmp.renameTo(file) ? file : null;
                    }
                } catch (IOException e) {
                    result = null;
                }
                // This still runs on the OkHttp thread; loaded does the rest on the main thread.
                loaded(t, result);
            }
        });
    }

    /**
     * Posts to the main thread and drops the result if the token has changed, e.g. when another
     * list was started or stop was called. A download started under token 5 that finishes while
     * token is 6 is ignored, although a file it wrote stays cached.
     */
    private void loaded(final int t, final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (t != token) {
                    return;
                }
                if (file == null) {
                    next();
                } else {
                    open(file.getPath());
                }
            }
        });
    }

    private void open(String path) {
        // The previous player is freed before a new one is made, so only one player ever holds
        // audio.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(path);
            // Prepares asynchronously. Playback starts in onPrepared, and state stays IDLE until
            // then.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            next();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores callbacks from a player that is no longer the current one.
        if (mp != player) {
            return;
        }
        // Only the first voice of a play call can start part-way through, because next clears
        // startMs.
        if (startMs > 0) {
            mp.seekTo(startMs);
        }
        mp.start();
        state = STATE_PLAYING;
        notifyState();
        // Starts the progress ticks, which keep going while state is PLAYING.
        handler.post(progress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == player) {
            next();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            next();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /** Goes on with the next voice of the list, or stops after the last one. */
    private void next() {
        // Cleared first, so the next voice plays from its start.
        startMs = 0;
        if (index + 1 < playlist.size()) {
            // The player is released and the state set to IDLE before playAt, because the next
            // voice may need a download, and nothing should play or tick meanwhile.
            release();
            state = STATE_IDLE;
            playAt(index + 1);
            // Listeners are told only after current points at the next voice.
            notifyState();
        } else {
            // After the last voice the helper goes idle and current becomes null.
            stop();
        }
    }

    public void pause() {
        // Does nothing while a voice is still downloading or preparing, because state becomes
        // PLAYING only in onPrepared.
        if (state == STATE_PLAYING && player != null) {
            player.pause();
            state = STATE_PAUSED;
            notifyState();
        }
    }

    /** The editor names the voice it pauses: the one playing. */
    public void pause(Attachment attachment) {
        pause();
    }

    public void resume() {
        // The progress tick stopped itself during the pause, so it is posted again here.
        if (state == STATE_PAUSED && player != null) {
            player.start();
            state = STATE_PLAYING;
            notifyState();
            handler.post(progress);
        }
    }

    /** Goes to ms of the current voice; a paused one plays on from there. */
    public void seekTo(int ms) {
        // Works only while paused or playing; while idle there may be no prepared player. resume
        // does nothing for a voice that is already playing, so a seek never starts a second series
        // of ticks.
        if (state != STATE_IDLE) {
            player.seekTo(ms);
            resume();
        }
    }

    public void stop() {
        // A new token makes any download still running drop its result.
        token++;
        release();
        current = null;
        state = STATE_IDLE;
        notifyState();
    }

    private void release() {
        // The pending tick is removed first, so it cannot read a released player.
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void notifyState() {
        for (VoiceListener l : listeners) {
            l.onStateChanged();
        }
    }
}
