/*
 * Reads the "LeaderBoard" node of the Firebase Realtime Database once and hands the snapshot to
 * the caller's listener.
 */
package com.fennolor.art.studio.social.data;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LeaderBoardStore {

    private static DatabaseReference leaderBoardReference() {
        return FirebaseDatabase.getInstance().getReference("LeaderBoard");
    }

    // listen to leader board data
    public static void fetchLeaderBoard(ValueEventListener listener) {
        // The listener is passed on without a null check, and the read fires once and then
        // detaches.
        leaderBoardReference().addListenerForSingleValueEvent(listener);
    }

}
