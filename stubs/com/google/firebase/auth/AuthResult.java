// Stand-in for Firebase Auth's AuthResult, which no registry serves: the result of a sign-in task
// (the signed-in user is FirebaseAuth.getCurrentUser()).
package com.google.firebase.auth;

/**
 * This stub has no getUser(), unlike Firebase's AuthResult.
 */
public interface AuthResult {
}
