package com.fennolor.art.studio.social.data;

public class ServerTimeHelper {

    private static com.google.firebase.database.DatabaseReference serverTimestampRef() {
        return com.google.firebase.database.FirebaseDatabase.getInstance().getReference("ServerTimestamp");
    }

    /**
     * Writes the server-time placeholder to "ServerTimestamp" and then reads it back, since only
     * the read returns the resolved number. A failed write, a failed read or a value that is not a
     * Long all end in onError.
     */
    public static void fetchServerTimestamp(final TimestampListener listener) {
        serverTimestampRef()
                .setValue(com.google.firebase.database.ServerValue.TIMESTAMP)
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                })
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        // A failed write has already called onError above.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        serverTimestampRef().addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                            @Override
                            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                                try {
                                    // The cast throws for a value that is not a Long, which the
                                    // catch turns into onError; a missing value is passed on as
                                    // null.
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
                            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        });
                    }
                });
    }

    public interface TimestampListener {
        void onTimestamp(Long serverTime);

        void onError();
    }
}
