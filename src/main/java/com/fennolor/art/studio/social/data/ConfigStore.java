/*
 * Starts a one-time read of the "Config" node of the Firebase Realtime Database and delivers the
 * snapshot to the given listener; a null listener means no read is made.
 */
package com.fennolor.art.studio.social.data;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ConfigStore {

    private static DatabaseReference configReference() {
        return FirebaseDatabase.getInstance().getReference("Config");
    }

    public static void fetchConfig(ValueEventListener listener) {
        if (listener != null) {
            configReference().addListenerForSingleValueEvent(listener);
        }
    }

}
