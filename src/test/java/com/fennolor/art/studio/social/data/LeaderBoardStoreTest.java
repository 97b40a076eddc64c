/*
 * Checks that a leaderboard stored as plain maps and lists is read back through
 * LeaderBoardStore.fetchLeaderBoard into a LeaderBoard, its tabs and their users. The helper plain
 * turns an org.json tree into HashMaps and ArrayLists, which are written to the LeaderBoard node.
 * The fetch listener stores the deserialized value in a one-element array, and idle() runs before
 * it is checked. The asserts cover a nested dateTime map, integer and fractional totals, and a
 * second tab that lacks most optional fields.
 */
package com.fennolor.art.studio.social.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fennolor.art.studio.social.model.LeaderBoard;
import com.fennolor.art.studio.social.model.LeaderBoardTab;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaderBoardStoreTest extends SocialDataTest {

    /** The JSON as plain maps and lists, as a server import stores it. */
    private static Object plain(Object json) throws Exception {
        // Each value of an object is converted recursively, so nested objects also reach the
        // database as maps rather than JSONObjects.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        // Arrays become lists in index order, which keeps the tab and user order that the asserts
        // index by.
        if (json instanceof org.json.JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((org.json.JSONArray) json).length(); i++) {
                list.add(plain(((org.json.JSONArray) json).get(i)));
            }
            return list;
        }
        // Leaves come back unchanged, so numbers keep the numeric type org.json parsed: 12 stays
        // whole and 7.5 keeps its fraction.
        return json;
    }

    @Test
    public void leaderBoardIsReadIntoItsTabsAndUsers() throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings used here. The second tab
        // has no description or dateTime, and its user has only userId and followerTotal, so
        // missing fields must not break reading.
        FirebaseDatabase.getInstance().getReference("LeaderBoard").setValue(plain(new JSONObject(
                "{list:[{header:'Likes',description:'Most liked',type:1,dateTime:{value:1700000000000},"
                        + "list:[{userId:'ann',displayName:'Ann',likeTotal:12,followerTotal:3,gender:2,rank:1}]},"
                        + "{header:'Followers',type:2,list:[{userId:'bob',followerTotal:7.5}]}]}")));
        final LeaderBoard[] board = new LeaderBoard[1];

        // onCancelled does nothing, so a cancelled read leaves board[0] null and the first assert
        // fails with a NullPointerException.
        LeaderBoardStore.fetchLeaderBoard(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                board[0] = snapshot.getValue(LeaderBoard.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();

        LeaderBoardTab likes = board[0].list.get(0);
        assertEquals("Likes", likes.header);
        assertEquals(LeaderBoardTab.TYPE_LIKE, likes.type);
        // assertEquals compares the boxed 1700000000000L with equals, so the map value must come
        // back as a Long.
        assertEquals(1700000000000L, likes.dateTime.get("value"));
        assertEquals("Ann", likes.list.get(0).displayName);
        // The whole number 12 stored in the JSON is compared as 12.0 with a delta of 0.
        assertEquals(12.0, likes.list.get(0).likeTotal, 0);
        assertEquals(2, likes.list.get(0).gender);
        assertEquals(LeaderBoardTab.TYPE_FOLLOWER, board[0].list.get(1).type);
        // The fractional 7.5 survives the round trip exactly.
        assertEquals(7.5, board[0].list.get(1).list.get(0).followerTotal, 0);
    }
}
