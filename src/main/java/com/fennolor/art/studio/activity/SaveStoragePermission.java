/*
 * Gates opening the gallery from the save screen on both read and write storage access, asking
 * under request code 6 and opening the gallery when that result grants all of it. No pending state
 * is stored: the rationale listener only asks again, and the result handler acts on the activity
 * it is given.
 */
package com.fennolor.art.studio.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class SaveStoragePermission {

    private static final String[] STORAGE_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" };

    static void requestSaveStorage(SaveActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.openGallery();
        } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 6);
        } else {
            activity.requestPermission(new SaveRationaleListener(activity));
        }
    }

    static void handlePermissionResult(SaveActivity activity, int requestCode, int[] grantResults) {
        // Any other code, or a result with a denial, is ignored without feedback.
        if (requestCode == 6 && permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
            activity.openGallery();
        }
    }

    private static final class SaveRationaleListener implements permissions.dispatcher.PermissionRequest {

        /**
         * Weak so a rationale dialog that outlives the activity cannot keep it alive; proceed then
         * does nothing.
         */
        private final WeakReference<SaveActivity> activityRef;

        private SaveRationaleListener(SaveActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SaveActivity safeActivity = this.activityRef.get();
            if (safeActivity == null) {
                return;
            }
            ActivityCompat.requestPermissions(safeActivity, SaveStoragePermission.STORAGE_PERMISSIONS, 6);
        }

        @Override
        public void cancel() {
        }
    }
}
