// Stand-in for Firebase Realtime Database's DatabaseError, which no registry serves. The in-process
// database has no access rules and no network, so no read is ever cancelled with one.
package com.google.firebase.database;

/**
 * Has none of the real members, such as getMessage() or getCode().
 */
public class DatabaseError {
    private DatabaseError() {
    }
}
