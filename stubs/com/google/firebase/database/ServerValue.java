// Stand-in for Firebase Realtime Database's ServerValue, which no registry serves. The placeholder
// is replaced by the database's clock when a write stores it, at any depth of the written value.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
