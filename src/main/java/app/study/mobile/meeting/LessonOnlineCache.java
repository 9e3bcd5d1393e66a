/*
 * Process-wide store of lesson-room users, keyed by numeric uid and kept in insertion order.
 * Member changes go through addMember, removeMember and clearMembers. Status, role and volume
 * updates change the stored UserStatusData objects and post one coalesced LiveData update on the
 * main thread. Roles come from the static creator puid and teacher list, and refreshRoles
 * reapplies them after either changes. clear resets everything, including the local uid.
 */
package app.study.mobile.meeting;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.study.account.AccountManager;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one store of the lesson room's users: the manager records members, video views, status bits,
 * roles and the screen share here; the room screen observes the user list.
 * A user's uid is its puid as a number; its screen-share stream uses uid + SCREEN_UID_BASE.
 */
public class LessonOnlineCache {
    /**
     * Screen uids sit at or above this base: puid 12345 shares as 1000012345, and toUserUid maps
     * that back to 12345.
     */
    public static final int SCREEN_UID_BASE = 1000000000;
    /**
     * Highest local volume seen by updateVolumes; within this class only clear sets it back to 0.
     */
    public static int voiceLevel;
    private static LessonOnlineCache instance;
    private static String creatorPuid;
    private static final List<String> teacherIds = new CopyOnWriteArrayList<>();

    public int localUid;
    public int localScreenUid;
    /**
     * LinkedHashMap keeps join order for the observed list; access goes through synchronized
     * methods.
     */
    private final Map<Integer, UserStatusData> users = new LinkedHashMap<>();
    /**
     * Users moved out by clearMembers, held so that addMember can restore the same objects with
     * their views and status.
     */
    private final Map<Integer, UserStatusData> stale = new HashMap<>();
    private UserStatusData screenShareUser;
    private final MutableLiveData<List<UserStatusData>> usersLiveData = new MutableLiveData<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable, so that removeCallbacks in notifyChangedDelayed can cancel a
     * pending post.
     */
    private final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            usersLiveData.setValue(getUsers());
        }
    };

    private LessonOnlineCache() {
        resetLocalUid();
    }

    public static synchronized LessonOnlineCache getInstance() {
        if (instance == null) {
            instance = new LessonOnlineCache();
        }
        return instance;
    }

    /**
     * A puid that is missing or not an int leaves localUid at 0 and localScreenUid equal to
     * SCREEN_UID_BASE.
     */
    private void resetLocalUid() {
        try {
            localUid = Integer.parseInt(AccountManager.getInstance().getAccount().getPuid());
        } catch (Exception e) {
            localUid = 0;
        }
        localScreenUid = localUid + SCREEN_UID_BASE;
    }

    public static String getCreatorPuid() {
        return creatorPuid;
    }

    public static void setCreatorPuid(String puid) {
        creatorPuid = puid;
        // Creates the instance if needed, then recomputes every user's role and posts a change.
        getInstance().refreshRoles();
    }

    public static List<String> getTeacherIds() {
        return teacherIds;
    }

    private static int roleOf(String puid) {
        // An empty puid never matches the creator, even when creatorPuid is empty as well.
        if (!TextUtils.isEmpty(puid) && TextUtils.equals(puid, creatorPuid)) {
            return 2;
        }
        return teacherIds.contains(puid) ? 1 : 0;
    }

    /** 2 = creator, 1 = teacher or assistant, 0 = student. */
    public static int getUserRole(int uid) {
        // The int uid is turned into its decimal string to compare with stored puids; uid 42
        // matches puid "42".
        return roleOf("" + uid);
    }

    public static boolean isScreenUid(int uid) {
        return uid >= SCREEN_UID_BASE;
    }

    public static boolean isLocalScreenUid(int uid) {
        return uid == getInstance().localScreenUid;
    }

    public static int toUserUid(int screenUid) {
        return screenUid - SCREEN_UID_BASE;
    }

    public synchronized UserStatusData getUser(int uid) {
        return users.get(uid);
    }

    public UserStatusData getUser(String puid) {
        try {
            // A null or non-numeric puid yields null instead of throwing.
            return getUser(Integer.parseInt(puid));
        } catch (Exception e) {
            return null;
        }
    }

    public UserStatusData getLocalUser() {
        return getUser(localUid);
    }

    public synchronized List<UserStatusData> getUsers() {
        // Returns a copy, so callers can iterate while the map changes; the user objects
        // themselves are shared.
        return new ArrayList<>(users.values());
    }

    public LiveData<List<UserStatusData>> getUsersLiveData() {
        return usersLiveData;
    }

    public synchronized void putUser(UserStatusData user) {
        // The role is recomputed on every put, and no change is posted here.
        user.setRole(roleOf(user.getPuid()));
        users.put(user.mUid, user);
    }

    /** A member of the signalling channel; until its devices report, its video and mic count as off. */
    public synchronized void addMember(RtmChannelMember member) {
        // A non-numeric RTM user id throws NumberFormatException; a member already present is left
        // untouched.
        int uid = Integer.parseInt(member.getUserId());
        if (users.containsKey(uid)) {
            return;
        }
        // A restored user keeps its status bits; only a brand-new user starts with bits 1 and 2.
        UserStatusData user = stale.remove(uid);
        if (user == null) {
            user = new UserStatusData();
            user.setUid(uid);
            user.appendStatus(1);
            user.appendStatus(2);
        }
        // Posts no change itself.
        putUser(user);
    }

    public synchronized void removeMember(int uid) {
        users.remove(uid);
    }

    /** Empties the member list; members added again keep their views and status. */
    public synchronized void clearMembers() {
        // Moving the users rather than dropping them lets addMember bring back the same objects.
        stale.putAll(users);
        users.clear();
    }

    public synchronized boolean contains(int uid) {
        // The screen-share user is not kept in users, so it is checked separately.
        return users.containsKey(uid) || (screenShareUser != null && screenShareUser.mUid == uid);
    }

    public synchronized UserStatusData getScreenShareUser() {
        return screenShareUser;
    }

    public synchronized void setScreenShareUser(UserStatusData user) {
        screenShareUser = user;
    }

    public boolean isScreenShared() {
        return getScreenShareUser() != null;
    }

    public synchronized void removeScreenShare(int uid) {
        // Only a matching uid clears the share, so a removal for any other uid leaves the current
        // share in place.
        if (screenShareUser != null && screenShareUser.mUid == uid) {
            screenShareUser = null;
            notifyChanged();
        }
    }

    public void addStatus(int uid, int bit) {
        // Unknown uids are ignored and post nothing.
        UserStatusData user = getUser(uid);
        if (user != null) {
            user.appendStatus(bit);
            notifyChanged();
        }
    }

    public void removeStatus(int uid, int bit) {
        UserStatusData user = getUser(uid);
        if (user != null) {
            user.removeStatus(bit);
            notifyChanged();
        }
    }

    /** After "mute all": every student but this user counts as muted. */
    public void resetAllStatus() {
        for (UserStatusData user : getUsers()) {
            // The local user and anyone with role 1 or 2 keep their mic state.
            if (user.mUid != localUid && user.getRole() == 0) {
                user.appendStatus(2);
            }
        }
        notifyChanged();
    }

    public void setTeacher(String puid, int op) {
        if (op == 1) {
            // A duplicate id is not added twice; any op other than 1 removes the id.
            if (!teacherIds.contains(puid)) {
                teacherIds.add(puid);
            }
        } else {
            teacherIds.remove(puid);
        }
        refreshRoles();
    }

    public void refreshRoles() {
        for (UserStatusData user : getUsers()) {
            user.setRole(roleOf(user.getPuid()));
        }
        notifyChanged();
    }

    /** Keeps each speaker's volume; this user's loudest level since the last voice heartbeat goes to voiceLevel. */
    public void updateVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        if (speakers == null) {
            return;
        }
        for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
            // A uid of 0 in a volume report is treated as this device.
            int uid = speaker.uid == 0 ? localUid : speaker.uid;
            UserStatusData user = getUser(uid);
            if (user != null) {
                user.setVolume(speaker.volume);
            }
            if (uid == localUid) {
                // Keeps the maximum: reports of 40 and then 25 leave voiceLevel at 40.
                voiceLevel = Math.max(voiceLevel, speaker.volume);
            }
        }
    }

    public void notifyChanged() {
        notifyChangedDelayed(0);
    }

    public void notifyChangedDelayed(long delayMillis) {
        // Cancelling the pending post first makes a burst of calls produce one setValue, run on
        // the main thread delayMillis after the last call.
        mainHandler.removeCallbacks(notifyTask);
        mainHandler.postDelayed(notifyTask, delayMillis);
    }

    public synchronized void clear() {
        users.clear();
        stale.clear();
        screenShareUser = null;
        creatorPuid = null;
        teacherIds.clear();
        voiceLevel = 0;
        // Re-reads the account puid, so localUid follows whichever account is signed in now.
        resetLocalUid();
        notifyChanged();
    }
}
