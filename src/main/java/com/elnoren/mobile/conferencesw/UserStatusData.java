/*
 * State of one lesson-room stream: uid, video view, role, volume and a status bit set whose
 * changes are timestamped per bit. Role and status changes publish this same object through a
 * LiveData from any thread, while volume and video stats change silently. getPuid maps a
 * screen-share uid back to its owner, and getLessonMember looks that puid up among contacts for a
 * display name.
 */
package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;
import android.view.TextureView;

import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.study.contacts.data.dao.ContactDao;
import app.study.mobile.meeting.LessonOnlineCache;
import io.agora.rtc.IRtcEngineEventHandler;

/**
 * One user of the lesson room (or a screen-share stream): its video view, role and status bits
 * (1 = video off, 2 = mic muted, 4 = sharing the screen).
 */
public class UserStatusData {
    public int mUid;
    public TextureView mView;
    private int status;
    private int role;
    private int volume;
    /**
     * Indexed by the bit value itself, not its position, so a bit must be below 8; bits 1, 2 and 4
     * fit.
     */
    private final long[] setTimes = new long[8];
    private final long[] clearTimes = new long[8];
    /**
     * Always emits this same instance, so observers re-read the fields rather than compare old and
     * new values.
     */
    private final MutableLiveData<UserStatusData> liveData = new MutableLiveData<>();
    private IRtcEngineEventHandler.RemoteVideoStats videoStats;

    public UserStatusData() {
    }

    public UserStatusData(int uid, TextureView view) {
        mUid = uid;
        mView = view;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        // Only a real change notifies, so setting the same role twice sends nothing.
        if (this.role != role) {
            this.role = role;
            changed();
        }
    }

    public boolean containStatus(int bit) {
        return (status & bit) != 0;
    }

    /**
     * Synchronized so two threads can't both see the bit missing; the time is stamped only when
     * the bit actually flips on.
     */
    public synchronized void appendStatus(int bit) {
        if (!containStatus(bit)) {
            status |= bit;
            setTimes[bit] = System.currentTimeMillis();
            changed();
        }
    }

    /**
     * Mirrors appendStatus: clearing a bit that is already clear sends nothing and keeps its old
     * clear time.
     */
    public synchronized void removeStatus(int bit) {
        if (containStatus(bit)) {
            status &= ~bit;
            clearTimes[bit] = System.currentTimeMillis();
            changed();
        }
    }

    /** When the status bit was last set (set = true) or cleared (set = false); 0 if never. */
    public long getStatusChangeTime(int bit, boolean set) {
        return set ? setTimes[bit] : clearTimes[bit];
    }

    public LiveData<UserStatusData> getLiveDataStatus() {
        return liveData;
    }

    public String getPuid() {
        // A screen-share uid is turned into its owner's uid, so a shared screen shows the sharer's
        // puid; the empty-string concatenation makes the int a String.
        return "" + (LessonOnlineCache.isScreenUid(mUid) ? LessonOnlineCache.toUserUid(mUid) : mUid);
    }

    public LessonMember getLessonMember() {
        // Queries the contacts on every call and builds a new LessonMember each time; it returns
        // null when no contact has this puid.
        ContactPersonInfo person = ContactDao.getInstance(null).findByPuid(getPuid());
        return person == null ? null : new LessonMember(person.getShowName());
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Unlike role and status, a volume change sends no LiveData update; views read it when they
     * are rebuilt.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setVideoStats(IRtcEngineEventHandler.RemoteVideoStats videoStats) {
        this.videoStats = videoStats;
    }

    private void changed() {
        // setValue is only allowed on the main thread; elsewhere postValue delivers later on the
        // main thread, and quick repeated posts merge into one, which loses nothing since the
        // value is always this.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(this);
        } else {
            liveData.postValue(this);
        }
    }
}
