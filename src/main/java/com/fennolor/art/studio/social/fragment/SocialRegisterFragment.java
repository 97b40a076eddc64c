/*
 * Lets the user sign in with Google, Facebook or Twitter and turns the result into a Firebase
 * Authentication session. Each provider's login yields a credential, which a firebaseAuthWith
 * method exchanges with FirebaseAuth after starting the loading animation, and every outcome then
 * flows into onLoginResult. That method loads the app's user record through UserService, signs a
 * blocked user back out, tells the optional RegisterCallback and removes the fragment. Activity
 * results must reach onActivityResult, which handles the Google request and forwards every result
 * to the Facebook and Twitter handlers.
 */
package com.fennolor.art.studio.social.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.DialogHelper;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.data.UnityHelper;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.data.LoadingView;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class SocialRegisterFragment extends Fragment {

    /**
     * Built with auto-management on the host activity. It stays null if the builder throws, and
     * onPause stops and disconnects it each time.
     */
    private GoogleApiClient googleApiClient;
    private FirebaseAuth firebaseAuth;
    private LoginButton facebookButton;
    private TwitterLoginButton twitterButton;
    /**
     * Receives forwarded activity results so the Facebook callback registered in onCreateView can
     * fire.
     */
    private CallbackManager callbackManager;
    /**
     * The host activity, cached in onCreateView. Toasts, auth listeners and close all use it, so
     * they assume onCreateView has run.
     */
    private FragmentActivity activity;
    /**
     * Optional; when it is null, results are only shown as toasts.
     */
    private RegisterCallback listener;
    /**
     * An overlay added over the layout in onCreateView. Its animation runs while a credential is
     * exchanged and stops in close.
     */
    private LoadingView loadingView;
    /**
     * Launches the Google account picker, whose result must carry the ID token that
     * firebaseAuthWithGoogle needs.
     */
    private GoogleSignInClient googleSignInClient;

    public SocialRegisterFragment() {
        // Required empty public constructor
    }

    // ---------------------
    // FRAGMENT LIFE CYCLES
    // ---------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.layout_social_register, container, false);
        // google sign-in client
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        this.activity = getActivity();
        // enableAutoManage throws IllegalStateException when the activity already auto-manages a
        // client with the same id. The exception is ignored, and googleApiClient keeps whatever
        // value it had before.
        try {
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(getActivity(), null)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (IllegalStateException ignore) {
        }
        // Uses the same options, which request an ID token for the web client id, so the returned
        // account carries the token Firebase needs.
        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        firebaseAuth = FirebaseAuth.getInstance();
        this.loadingView = new LoadingView();
        // The overlay is added now with a background colour from resources, but its animation
        // starts only when a credential is exchanged. The cast assumes the layout's root is a
        // ViewGroup.
        this.loadingView.showLoading(this.activity, (ViewGroup) rootView, ContextCompat.getColor(this.activity, R.color.loading_background));
        TextView subtitleText = rootView.findViewById(R.id.txt_social_register_sub_title);
        // The app title with its spaces removed fills the subtitle's format placeholder, so "My
        // App" becomes "MyApp".
        subtitleText.setText(String.format(getString(R.string.social_register_sub_title), getString(R.string.main_title).replace(" ", "")));
        RelativeLayout googleRow = rootView.findViewById(R.id.rlt_social_register_google);
        googleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        };
        rootView.findViewById(R.id.rtl_preview_sticker_close).setOnClickListener(closeListener);
        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        facebookButton = rootView.findViewById(R.id.login_button);
        // Asks Facebook for the email and public profile permissions.
        facebookButton.setReadPermissions("email", "public_profile");
        // Binding the button to this fragment makes the Facebook login result come back through
        // this fragment's onActivityResult.
        facebookButton.setFragment(this);
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                UnityHelper.logMessage("facebook:onSuccess:" + loginResult.getAccessToken());
                firebaseAuthWithFacebook(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // Cancelling only logs. The fragment stays open and no callback is told.
                UnityHelper.logMessage("facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                UnityHelper.logMessage("facebook:onError" + error);
                // Errors reach onLoginResult with no user, which shows the message, reports
                // failure and closes.
                onLoginResult(null, error.getLocalizedMessage());
            }
        });
        View facebookRow = rootView.findViewById(R.id.rlt_social_register_facebook);
        // The Facebook row is hidden from this screen.
        facebookRow.setVisibility(View.GONE);
        // Initialize Twitter login button
        twitterButton = rootView.findViewById(R.id.default_twitter_login_button);
        // On success the session goes to firebaseAuthWithTwitter, and on failure the error text
        // goes to onLoginResult.
        twitterButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                UnityHelper.logMessage("twitterLogin:success" + result);
                firebaseAuthWithTwitter(result.data);
            }

            @Override
            public void failure(TwitterException exception) {
                UnityHelper.logMessage("twitterLogin:failure" + exception.getLocalizedMessage());
                onLoginResult(null, exception.getLocalizedMessage());
            }
        });
        View twitterRow = rootView.findViewById(R.id.rlt_social_register_twitter);
        twitterRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check twitter
                boolean hasTwitter = MediaUtils.isPackageInstalled(getString(R.string.twitter_package), activity);
                if (hasTwitter) {
                    // The row click is forwarded to the Twitter SDK button, which runs the login.
                    twitterButton.performClick();
                } else {
                    Toast.makeText(activity, getString(R.string.save_image_no_twitter_app), Toast.LENGTH_LONG).show();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        //google api
        if (googleApiClient != null) {
            // Releasing auto-management on every pause lets a later onCreateView register a client
            // again. Until then, startGoogleSignIn finds no connected API and skips the account
            // reset.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    /**
     * Always consumes the back press and closes this fragment.
     */
    public boolean onBackPressed() {
        close();
        return true;
    }

    /**
     * close current fragment
     */
    public void close() {
        // commitAllowingStateLoss lets the removal happen even after the activity saved its state,
        // but the removal can be lost if that saved state is restored.
        this.loadingView.stopLoading();
        this.activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

    }

    public void setListener(RegisterCallback listener) {
        this.listener = listener;
    }

    private void startGoogleSignIn() {
        if (googleApiClient != null) {
            // Runs only when the client exists and its sign-in API is connected; otherwise the
            // sign-in intent is started straight away.
            if (googleApiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
                googleApiClient.clearDefaultAccountAndReconnect();
            }
        }
        // 904: request code of the Google sign-in activity
        startActivityForResult(googleSignInClient.getSignInIntent(), 904);
    }

    // -------------
    // SOCIAL TASKS
    // -------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code 904 ties this result to the intent started in startGoogleSignIn.
        if (requestCode == 904) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in failed or was cancelled. That path
                // calls onLoginResult with no message, so only the generic failure toast shows.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException apiException) {
                onLoginResult(null, null);
            }
        }

        // Every result, the Google one included, is also passed to the Facebook callback manager
        // and the Twitter button, which need it to finish their own logins.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result to the Twitter login button.
        twitterButton.onActivityResult(requestCode, resultCode, data);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        loadingView.startAnimation();
        // Google sign-in supplies an ID token only, so the access token argument is null.
        final AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        // The listener is tied to the activity, so it is dropped if the activity stops before
        // sign-in completes.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            // sign in success, sync user with backend db
                            SocialRegisterFragment.this.onLoginResult(user, "");
                            Analytics.logEvent(activity, "SignInMethod", "Google");
                        } else {
                            // If sign in fails, display a message to the user.
                            SocialRegisterFragment.this.onLoginResult(null, task.getException().getLocalizedMessage());
                        }

                    }
                });
    }

    private void firebaseAuthWithFacebook(AccessToken token) {
        UnityHelper.logMessage("handleFacebookAccessToken:" + token);
        loadingView.startAnimation();

        // The Facebook access token string is all this credential needs.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            UnityHelper.logMessage("signInWithCredential:success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            // sign in success, sync user with backend db
                            SocialRegisterFragment.this.onLoginResult(user, "");
                            Analytics.logEvent(activity, "SignInMethod", "Facebook");
                        } else {
                            UnityHelper.logMessage("signInWithCredential:failure" + task.getException().getLocalizedMessage());
                            SocialRegisterFragment.this.onLoginResult(null, task.getException().getLocalizedMessage());
                        }
                    }
                });

    }

    private void firebaseAuthWithTwitter(TwitterSession session) {
        UnityHelper.logMessage("handleTwitterSession:" + session);
        loadingView.startAnimation();

        // The Twitter credential is built from the session's OAuth token and secret pair.
        AuthCredential credential = TwitterAuthProvider.getCredential(session.getAuthToken().token, session.getAuthToken().secret);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            UnityHelper.logMessage("signInWithCredential:success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            // sign in success, sync user with backend db
                            SocialRegisterFragment.this.onLoginResult(user, "");
                            // The sign-in method is logged only after Firebase accepted the
                            // credential.
                            Analytics.logEvent(activity, "SignInMethod", "Twitter");
                        } else {
                            UnityHelper.logMessage("signInWithCredential:failure" + task.getException().getLocalizedMessage());
                            SocialRegisterFragment.this.onLoginResult(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    // ------------
    // COMMON TASKS
    // ------------
    private void onLoginResult(FirebaseUser user, String errorMsg) {
        // A null user means failure. The login_fail text is shown alone when errorMsg is null or
        // empty, and otherwise followed by ": " and the message, such as ": timeout". The listener
        // is then told and the fragment closes.
        if (user == null) {
            String msgDetail = "";
            if (!TextUtils.isEmpty(errorMsg)) {
                msgDetail = ": " + errorMsg;
            }
            Toast.makeText(activity, getString(R.string.login_fail) + msgDetail, Toast.LENGTH_LONG).show();
            if (listener != null) {
                listener.onFailure();
            }
            close();
        } else {
            // The uid is read back from FirebaseAuth's current user rather than from the user
            // argument.
            String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            // The app's package name, the Firebase user and the uid go to
            // UserService.loadOrCreateUser, which answers through onFailure or onSuccess.
            UserService.loadOrCreateUser(activity.getPackageName(), user, userId, new UserService.LoadUserCallback() {
                @Override
                public void onFailure() {
                    // This failure shows the generic toast with no detail, reports failure and
                    // closes.
                    Toast.makeText(activity, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                    if (listener != null) {
                        listener.onFailure();
                    }
                    close();
                }

                @Override
                public void onSuccess() {
                    if (AppState.currentUser != null) {
                        // A reportStatus of 1 is treated as blocked: the Firebase session ends,
                        // AppState.currentUser is cleared, and the fragment closes only when the
                        // dialog button is pressed. In this branch the listener hears neither
                        // success nor failure.
                        if (AppState.currentUser.reportStatus == 1) {
                            // user has been blocked
                            FirebaseAuth.getInstance().signOut();
                            AppState.currentUser = null;
                            DialogHelper.showDialog(activity,
                                    getString(R.string.block_user_title),
                                    getString(R.string.block_user_message),
                                    true,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            close();
                                        }
                                    }
                            );
                        } else {
                            Toast.makeText(activity, "Login success", Toast.LENGTH_LONG).show();
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            close();
                        }
                    } else {
                        // With no AppState.currentUser after loading, the login is still reported
                        // as a success.
                        Toast.makeText(activity, "Login success", Toast.LENGTH_LONG).show();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        close();
                    }
                }
            });
        }
    }

    /**
     * The host implements this to learn the outcome. onSuccess follows a completed login, and
     * onFailure follows a failed provider login, Firebase sign-in or user load.
     */
    public interface RegisterCallback {
        void onSuccess();

        void onFailure();
    }
}
