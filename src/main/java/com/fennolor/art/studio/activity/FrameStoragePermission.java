/*
 * Gates saving a frame on write access to external storage. When the permission is held it saves
 * at once. Otherwise it parks the save in a static pending request and asks the platform, first
 * showing the activity's explanation when the platform says a rationale is due. The result comes
 * back under request code 0 through handlePermissionResult, which runs the parked save only when
 * every requested permission was granted and then clears it.
 */
package com.fennolor.art.studio.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class FrameStoragePermission {

    private static final String[] STORAGE_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Holds at most one parked save: a newer request replaces an older unanswered one, and
     * handlePermissionResult clears it after any code-0 result.
     */
    private static permissions.dispatcher.GrantableRequest pendingRequest;

    static void requestFrameSave(FrameEditorActivity activity, int action) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.saveWithAction(action);
        } else {
            pendingRequest = new FrameSaveRequest(activity, action);
            if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 0);
            } else {
                // Shows an explanation first, and that dialog asks again through
                // FrameSaveRequest.proceed().
                activity.showPermissionDialog(pendingRequest);
            }
        }
    }

    static void handlePermissionResult(FrameEditorActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingRequest != null) {
                pendingRequest.grant();
            }
            // Cleared on denial too, so a later result cannot replay a save the user already
            // refused.
            pendingRequest = null;
        }
    }

    private static final class FrameSaveRequest implements permissions.dispatcher.GrantableRequest {

        /**
         * Weak so the static pending field does not keep a closed activity alive; once the
         * activity is gone, proceed and grant do nothing.
         */
        private final WeakReference<FrameEditorActivity> activityRef;
        private final int action;

        private FrameSaveRequest(FrameEditorActivity activity, int action) {
            this.activityRef = new WeakReference<>(activity);
            this.action = action;
        }

        @Override
        public void proceed() {
            FrameEditorActivity safeActivity = this.activityRef.get();
            if (safeActivity == null) {
                return;
            }
            ActivityCompat.requestPermissions(safeActivity, FrameStoragePermission.STORAGE_PERMISSIONS, 0);
        }

        @Override
        public void grant() {
            FrameEditorActivity safeActivity = this.activityRef.get();
            if (safeActivity == null) {
                return;
            }
            safeActivity.saveWithAction(this.action);
        }

        @Override
        public void cancel() {
        }
    }
}
