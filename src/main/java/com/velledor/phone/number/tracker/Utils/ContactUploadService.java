package com.velledor.phone.number.tracker.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.velledor.phone.number.tracker.d.Contact;
import com.velledor.phone.number.tracker.d.ContactFetcher;

/**
 * Reads the phone's contacts in the background and saves them where
 * PreferenceManager.getContactsJson reads them. While it runs, the listener hears of each contact
 * on the main thread, and of the end through onFavoritesLoaded; then the service stops.
 */
public class ContactUploadService extends Service {

    public static boolean isUploading = false;
    private static ContactUploadListener listener;

    public static void setListener(ContactUploadListener contactUploadListener) {
        listener = contactUploadListener;
    }

    /**
     * A start while a read is running is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isUploading) {
            isUploading = true;
            new UploadTask().execute();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class UploadTask extends AsyncTask<Void, Object, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            new ContactFetcher(ContactUploadService.this).fetchContacts(new ContactFetcher.ContactListener() {
                @Override
                public void onFetchComplete() {
                }

                @Override
                public void onContactLoaded(Contact contact, int index, int length) {
                    publishProgress(contact, (index + 1) * 100 / length, length);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (listener != null) {
                listener.onContactUploaded((Contact) values[0], (Integer) values[1], (Integer) values[2]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            isUploading = false;
            if (listener != null) {
                listener.onFavoritesLoaded();
            }
            stopSelf();
        }
    }

    public interface ContactUploadListener {
        /**
         * percentage is how far through the phone's contacts the read is, count how many contacts
         * the phone has.
         */
        void onContactUploaded(Contact contact, int percentage, int count);

        void onFavoritesLoaded();
    }
}
