/*
 * Static registry of speaker listeners backed by one shared headset-plug receiver. The first
 * register call made while a top activity exists registers the receiver on the application
 * context, and the unregister that removes the last listener unregisters it. Each real plug change
 * flips headsetOn and calls every listener once.
 */
package app.study.mobile.audio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import base.study.common.app.ActivityStack;

/**
 * Follows the wired headset: plugged in, the speaker is off (listeners get onSpeakerOff); pulled out,
 * it is on again (onSpeakerOn).
 */
public class HeadsetMonitor {
    public interface Listener {
        void onSpeakerOn();

        void onSpeakerOff();
    }

    /**
     * Copy-on-write, so the receiver can iterate while listeners are being added or removed.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean headsetOn;
    private static Context appContext;
    private static BroadcastReceiver receiver;

    public static boolean isHeadsetOn() {
        return headsetOn;
    }

    public static synchronized void register(Listener listener) {
        listeners.add(listener);
        Activity activity = ActivityStack.getInstance().getTopActivity();
        // Without a top activity no receiver is made; the next register call tries again.
        if (receiver == null && activity != null) {
            appContext = activity.getApplicationContext();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The "state" extra is 1 when a headset is plugged in; a missing extra reads
                    // as unplugged.
                    boolean on = intent.getIntExtra("state", 0) == 1;
                    // Broadcasts that repeat the known state call no listener, so the sticky plug
                    // broadcast replayed at registration notifies only when it differs from
                    // headsetOn.
                    if (on == headsetOn) {
                        return;
                    }
                    headsetOn = on;
                    for (Listener l : listeners) {
                        if (on) {
                            l.onSpeakerOff();
                        } else {
                            l.onSpeakerOn();
                        }
                    }
                }
            };
            appContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    public static synchronized void unregister(Listener listener) {
        listeners.remove(listener);
        // The receiver stays registered while any listener remains.
        if (listeners.isEmpty() && receiver != null) {
            appContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
