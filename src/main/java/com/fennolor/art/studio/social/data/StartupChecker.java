/*
 * Runs the startup checks: it loads the signed-in user's profile into AppState.currentUser and the
 * remote Config into AppState.config, either of which may happen asynchronously. Once both finish,
 * it calls every queued StartupListener. configDone and userDone gate notifyListeners, which
 * returns until both are true, then reports onSuccess or onFailure from succeeded and clears the
 * queue. Only the config step, or a missing network, decides the result; a config that triggers an
 * update dialog counts as failure. A start call made while a run is pending only queues its
 * listener.
 */
package com.fennolor.art.studio.social.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.data.UnityHelper;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class StartupChecker {
    /**
     * Both flags start true, meaning idle. start sets them false and each load sets its own back
     * to true, so a start with either one still false is treated as a run in progress.
     */
    private boolean configDone = true;
    private boolean userDone = true;
    /**
     * Set only by the config step and the offline path; the user load never changes it.
     */
    private boolean succeeded;
    private View progressView;
    /**
     * Listeners from overlapping start calls wait here and are all answered by the same run, after
     * which the list is cleared.
     */
    private List<StartupListener> listeners = new ArrayList<>();

    public void start(final Activity hostActivity, final int versionCode, final boolean skipOptionalUpdate, View progressView, final boolean autoShowToastError, StartupListener listener) {
        // Replaced on every call, even while a run is pending, so the latest view is the one
        // hidden at the end.
        this.progressView = progressView;
        if (listener != null) {
            this.listeners.add(listener);
        }
        if (!configDone || !userDone) {
            if (this.progressView != null) {
                this.progressView.setVisibility(View.VISIBLE);
            }
            UnityHelper.logMessage("getting user -> return");
            return;
        }
        // Both flags go false before either load begins. loadUser can finish synchronously and
        // call notifyListeners, which must then wait because configDone is still false.
        succeeded = false;
        configDone = false;
        userDone = false;
        if (MediaUtils.isNetworkAvailable(hostActivity)) {
            loadUser();
            loadConfig(hostActivity, versionCode, skipOptionalUpdate, autoShowToastError);
        } else {
            if (autoShowToastError) {
                Toast.makeText(hostActivity, hostActivity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
            configDone = true;
            userDone = true;
            succeeded = false;
            notifyListeners();
        }
    }

    /**
     * Marks the user step done immediately when a user is already cached or nobody is signed in;
     * otherwise it reads the profile by the Firebase Auth uid. Any outcome, including a cancelled
     * read, completes the step without affecting succeeded.
     */
    private void loadUser() {
        if (AppState.currentUser != null) {
            userDone = true;
            notifyListeners();
            return;
        }
        if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().getUid() == null) {
            userDone = true;  // fallback
            notifyListeners();
            return;
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        UserService.listen(FirebaseAuth.getInstance().getCurrentUser().getUid(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null) {
                    AppState.currentUser = snapshot.getValue(User.class);
                    CommonUtils.upgradeUserVersion(AppState.currentUser);
                }
                userDone = true;
                notifyListeners();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                userDone = true;  // fallback
                notifyListeners();
            }
        });
    }

    /**
     * Fetches the config only when none is cached. A null snapshot, or one that decodes to null,
     * still counts as success; a cancelled fetch is a failure with an optional toast. Once a
     * config exists, checkForceUpdate decides the result: a shown update dialog makes the run
     * fail.
     */
    private void loadConfig(final Activity hostActivity, final int versionCode, final boolean skipOptionalUpdate, final boolean autoShowToastError) {
        if (AppState.config == null) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            ConfigStore.fetchConfig(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot == null) {
                        configDone = true;
                        succeeded = true;
                        notifyListeners();
                        return;
                    }
                    AppState.config = snapshot.getValue(Config.class);
                    if (AppState.config == null) {
                        configDone = true;
                        succeeded = true;
                        notifyListeners();
                        return;
                    }
                    if (!checkForceUpdate(hostActivity, AppState.config, versionCode, skipOptionalUpdate)) {
                        configDone = true;
                        succeeded = true;
                        notifyListeners();
                        return;
                    }
                    configDone = true;
                    succeeded = false;
                    notifyListeners();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (autoShowToastError) {
                        Toast.makeText(hostActivity, hostActivity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    }
                    configDone = true;
                    succeeded = false;
                    notifyListeners();
                }
            });
        } else {
            if (!checkForceUpdate(hostActivity, AppState.config, versionCode, skipOptionalUpdate)) {
                configDone = true;
                succeeded = true;
                notifyListeners();
            } else {
                configDone = true;
                succeeded = false;
                notifyListeners();
            }
        }
    }

    /**
     * Called by each step when it finishes. Only the call that sees both flags true answers the
     * listeners, and clearing the list keeps any listener from being called twice.
     */
    private void notifyListeners() {
        if (!configDone || !userDone) {
            return;
        }
        if (listeners != null) {
            if (succeeded) {
                for (StartupListener listener : listeners) {
                    listener.onSuccess();
                }
            } else {
                for (StartupListener listener : listeners) {
                    listener.onFailure();
                }
            }
            listeners.clear();
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Check if it is need update
     *
     * @param hostActivity       if there is force update, the activity will be finished after
     *                           user click update
     * @param skipOptionalUpdate optional update status is not checked if this param == true
     * @return true if an update dialog was shown
     */
    private boolean checkForceUpdate(final Activity hostActivity, Config config, int versionCode, boolean skipOptionalUpdate) {
        // Example for status 1 with versionCode 10, forceUpdateVersionCode 12 and a stored
        // preference of 11: it stores 12, shows the optional dialog and returns true. On the next
        // start the stored 12 is not below 12, so there is no dialog and it returns false. Status
        // 2 shows the forced dialog every time; other status values, or an up-to-date version,
        // return false.
        if (config.forceUpdateVersionCode > versionCode) {
            if (config.forceUpdateStatus == 1) {
                if (!skipOptionalUpdate) {
                    if (AppPreferences.getNeedUpdate(hostActivity) < config.forceUpdateVersionCode) {
                        AppPreferences.setNeedUpdate(hostActivity, config.forceUpdateVersionCode);
                        showUpdateDialog(false, hostActivity);
                        return true;
                    }
                }
            } else if (config.forceUpdateStatus == 2) {
                showUpdateDialog(true, hostActivity);
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled by the back key or outside taps. The forced variant has only
     * the update button and finishes the host activity after opening the store; the optional
     * variant adds a button that just dismisses the dialog.
     */
    private void showUpdateDialog(final boolean forceUpdate, final Activity hostActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(hostActivity.getString(R.string.update_app_title));
        builder.setMessage(hostActivity.getString(R.string.update_app_message));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openStore(hostActivity);
                dialog.cancel();
                if (forceUpdate) {
                    hostActivity.finish();
                }
            }
        });
        if (!forceUpdate) {
            builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    //do nothing
                }
            });
        }
        builder.show();
    }

    /**
     * Tries the store app through the market scheme first, falls back to the web page when no
     * activity handles that, and shows a toast if the fallback also fails.
     */
    private void openStore(final Activity hostActivity) {
        try {
            hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + hostActivity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            try {
                hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + hostActivity.getPackageName())));
            } catch (Exception e) {
                Toast.makeText(hostActivity, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each registered listener gets one of these calls, at most once, after both the user and
     * config steps are done.
     */
    public interface StartupListener {
        void onSuccess();
        void onFailure();
    }
}
