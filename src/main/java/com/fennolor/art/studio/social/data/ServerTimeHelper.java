/*
 * Gets the database server's current time by writing the ServerValue.TIMESTAMP placeholder to the
 * "ServerTimestamp" node, where the server replaces it with its clock in epoch milliseconds. The
 * node is then read back once. The read starts only after the write completes successfully, so the
 * value read is the server's time. A failed write, a cancelled read or a value that is not a Long
 * ends in onError.
 */
package com.fennolor.art.studio.social.data;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class ServerTimeHelper {

    private static DatabaseReference serverTimestampRef() {
        return FirebaseDatabase.getInstance().getReference("ServerTimestamp");
    }

    /**
     * On a failed write both listeners run. The failure listener reports onError and the
     * completion listener returns early, so the caller is told only once.
     */
    public static void fetchServerTimestamp(final TimestampListener listener) {
        serverTimestampRef()
                .setValue(ServerValue.TIMESTAMP)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // A failed write has already called onError above.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Reads the node once, not as a continuing listener, so later writes by
                        // other calls do not call this listener again.
                        serverTimestampRef().addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                try {
                                    // A value of any other type throws ClassCastException and is
                                    // reported as onError.
                                    Long time = (Long) snapshot.getValue();
                                    if (listener != null) {
                                        listener.onTimestamp(time);
                                    }
                                } catch (Exception e) {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * onTimestamp receives the server time in milliseconds. onError covers a failed write, a
     * cancelled read or a value of the wrong type; uploadPost then falls back to the device clock.
     */
    public interface TimestampListener {
        void onTimestamp(Long serverTime);

        void onError();
    }
}
