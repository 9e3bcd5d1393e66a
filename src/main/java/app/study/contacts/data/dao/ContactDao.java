/*
 * Keeps contact records in memory by puid, in one process-wide map shared by every caller; the
 * Context argument does not change which instance is returned.
 */
package app.study.contacts.data.dao;

import android.content.Context;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The contacts known on this device, by puid. */
public class ContactDao {
    private static final ContactDao instance = new ContactDao();
    private final Map<String, ContactPersonInfo> contacts = new ConcurrentHashMap<>();

    public static ContactDao getInstance(Context context) {
        return instance;
    }

    /**
     * Null is checked first because ConcurrentHashMap rejects null keys; an unknown puid also
     * gives null.
     */
    public ContactPersonInfo findByPuid(String puid) {
        return puid == null ? null : contacts.get(puid);
    }

    /**
     * A later save with the same puid replaces the earlier record, and a person with a null puid
     * makes the put throw.
     */
    public void save(ContactPersonInfo person) {
        contacts.put(person.getPuid(), person);
    }
}
