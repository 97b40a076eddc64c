package com.fennolor.art.studio.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * Request codes: 1 general, 2 save, 3 gallery, 4 frame image. Each must match the code
 * handlePermissionResult switches on.
 */
final class MainStoragePermission {

    private static final String[] WRITE_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    private static final String[] SAVE_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" };
    private static final String[] GALLERY_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" };
    private static final String[] FRAME_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Nothing in this class ever assigns this, so code 1 only clears it.
     */
    private static permissions.dispatcher.GrantableRequest pendingRequest;
    private static permissions.dispatcher.GrantableRequest pendingFrameRequest;
    private static permissions.dispatcher.GrantableRequest pendingSaveRequest;

    static void requestSave(MainActivity activity, boolean isSilentSave, boolean isSelfieFlow, boolean shouldShowAdGate) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, SAVE_PERMISSIONS)) {
            activity.showCollageFragment(isSilentSave, isSelfieFlow, shouldShowAdGate);
        } else {
            // Stores all three save flags so the same save can run after permission is granted.
            pendingSaveRequest = new MainSaveRequest(activity, isSilentSave, isSelfieFlow, shouldShowAdGate);
            if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, SAVE_PERMISSIONS)) {
                ActivityCompat.requestPermissions(activity, SAVE_PERMISSIONS, 2);
            } else {
                activity.showPermissionEducation(pendingSaveRequest);
            }
        }
    }

    static void requestMainPermissions(MainActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, GALLERY_PERMISSIONS)) {
            activity.openGallery();
        } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, GALLERY_PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, GALLERY_PERMISSIONS, 3);
        } else {
            // The gallery flow keeps no pending request; a grant on code 3 always opens the
            // gallery directly.
            activity.showPermissionEducation(new MainRationaleListener(activity));
        }
    }

    static void requestFrameStorage(MainActivity activity, int permissionKey) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, FRAME_PERMISSIONS)) {
            activity.pickImageFromGallery(permissionKey);
        } else {
            pendingFrameRequest = new MainFrameRequest(activity, permissionKey);
            if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, FRAME_PERMISSIONS)) {
                ActivityCompat.requestPermissions(activity, FRAME_PERMISSIONS, 4);
            } else {
                activity.showPermissionEducation(pendingFrameRequest);
            }
        }
    }

    /**
     * Each pending request is cleared after its result, whether granted or not, so it runs at most
     * once.
     */
    static void handlePermissionResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingRequest != null) {
                    pendingRequest.grant();
                }
                pendingRequest = null;
                break;
            case 2:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingSaveRequest != null) {
                    pendingSaveRequest.grant();
                }
                pendingSaveRequest = null;
                break;
            case 3:
                // Calls the activity passed in rather than a stored reference, so it needs no null
                // check.
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openGallery();
                }
                break;
            case 4:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingFrameRequest != null) {
                    pendingFrameRequest.grant();
                }
                pendingFrameRequest = null;
            // Falls through to default, which only breaks, so the missing break here changes
            // nothing.
            default:
                break;
        }
    }

    /**
     * Resumes picking a gallery image for the given key once storage write access is granted.
     */
    private static final class MainFrameRequest implements permissions.dispatcher.GrantableRequest {

        private final WeakReference<MainActivity> activityRef;
        private final int permissionKey;

        private MainFrameRequest(MainActivity activity, int permissionKey) {
            this.activityRef = new WeakReference<>(activity);
            this.permissionKey = permissionKey;
        }

        @Override
        public void proceed() {
            MainActivity safeActivity = this.activityRef.get();
            if (safeActivity == null) {
                return;
            }
            ActivityCompat.requestPermissions(safeActivity, MainStoragePermission.FRAME_PERMISSIONS, 4);
        }

        @Override
        public void grant() {
            MainActivity safeActivity = this.activityRef.get();
            if (safeActivity == null) {
                return;
            }
            safeActivity.pickImageFromGallery(this.permissionKey);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Only asks again from the explanation dialog; the open itself happens in
     * handlePermissionResult on code 3.
     */
    private static final class MainRationaleListener implements permissions.dispatcher.PermissionRequest {

        private final WeakReference<MainActivity> activityRef;

        private MainRationaleListener(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity safeActivity = this.activityRef.get();
            if (safeActivity == null) {
                return;
            }
            ActivityCompat.requestPermissions(safeActivity, MainStoragePermission.GALLERY_PERMISSIONS, 3);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Keeps the save arguments so a save deferred by the permission prompt runs with the same
     * options.
     */
    private static final class MainSaveRequest implements permissions.dispatcher.GrantableRequest {

        private final WeakReference<MainActivity> activityRef;
        private final boolean isSilentSave;
        private final boolean isSelfieFlow;
        private final boolean shouldShowAdGate;

        private MainSaveRequest(MainActivity activity, boolean isSilentSave, boolean isSelfieFlow, boolean shouldShowAdGate) {
            this.activityRef = new WeakReference<>(activity);
            this.isSilentSave = isSilentSave;
            this.isSelfieFlow = isSelfieFlow;
            this.shouldShowAdGate = shouldShowAdGate;
        }

        @Override
        public void proceed() {
            MainActivity safeActivity = this.activityRef.get();
            if (safeActivity == null) {
                return;
            }
            ActivityCompat.requestPermissions(safeActivity, MainStoragePermission.SAVE_PERMISSIONS, 2);
        }

        @Override
        public void grant() {
            MainActivity safeActivity = this.activityRef.get();
            if (safeActivity == null) {
                return;
            }
            safeActivity.showCollageFragment(this.isSilentSave, this.isSelfieFlow, this.shouldShowAdGate);
        }

        @Override
        public void cancel() {
        }
    }
}
