package com.fennolor.art.studio.social.data;

public class ServerTimeHelper {

    private static com.google.firebase.database.c_2 serverTimestampRef() {
        return com.google.firebase.database.e_2.a().a("ServerTimestamp");
    }

    /**
     * Writes the server-time placeholder to "ServerTimestamp" and then reads it back, since only
     * the read returns the resolved number. A failed write, a failed read or a value that is not a
     * Long all end in onError.
     */
    public static void fetchServerTimestamp(final TimestampListener listener) {
        serverTimestampRef()
                .a((Object) com.google.firebase.database.j.a)
                .a(new com.google.android.gms.tasks.f() {
                    @Override
                    public void a(Exception e) {
                        TimestampListener listener0 = listener;
                        if (listener0 != null) {
                            listener0.onError();
                        }
                    }
                })
                .a(new com.google.android.gms.tasks.e_2<Void>() {
                    @Override
                    public void a(com.google.android.gms.tasks.i<Void> task) {
                        serverTimestampRef().a(new com.google.firebase.database.m() {
                            @Override
                            public void a(com.google.firebase.database.a_2 snapshot) {
                                try {
                                    // The cast throws for a value that is not a Long, which the
                                    // catch turns into onError; a missing value is passed on as
                                    // null.
                                    Long time = (Long) snapshot.a();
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
                            public void a(com.google.firebase.database.b_2 error) {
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
