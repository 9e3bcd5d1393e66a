/*
 * Loads one contact through a Retrofit service that returns LiveData, watches it without a
 * lifecycle owner, and on the first settled result saves the contact to the contacts store and
 * reports it, or reports failure.
 */
package app.core.contacts.data.loader;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;

import app.study.api.host.ApiHosts;
import app.study.contacts.data.dao.ContactDao;
import app.study.core.network.Resource;
import base.study.common.net.ApiClient;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Fetches a contact from the server and keeps it in the contacts store. */
public class ContactLoader {
    public interface Callback {
        void onLoaded(ContactPersonInfo info);

        void onFailed();
    }

    interface Service {
        @GET("api/v1/contacts/person")
        LiveData<Resource<TData<ContactPersonInfo>>> getPerson(@Query("puid") String puid);
    }

    private static ContactLoader instance;

    public static synchronized ContactLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ContactLoader();
        }
        return instance;
    }

    public void loadContact(String puid, final Callback callback) {
        final LiveData<Resource<TData<ContactPersonInfo>>> data =
                ApiClient.builder(ApiHosts.HOST).create(Service.class).getPerson(puid);
        // observeForever needs no owner, so the observer stays attached until it removes itself
        // below.
        data.observeForever(new Observer<Resource<TData<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource<TData<ContactPersonInfo>> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                // Detached on the first non-loading resource, so each call yields exactly one
                // callback and later emissions are ignored.
                data.removeObserver(this);
                // A contact counts only when the resource succeeded, the body is present and its
                // result is 1; anything else, including a null payload, goes to onFailed.
                ContactPersonInfo person = resource.isSuccess() && resource.data != null && resource.data.getResult() == 1
                        ? resource.data.getData() : null;
                if (person == null) {
                    callback.onFailed();
                } else {
                    // Saved before onLoaded so code reacting to the callback can already read the
                    // contact from the store.
                    ContactDao.getInstance(null).save(person);
                    callback.onLoaded(person);
                }
            }
        });
    }
}
