/*
 * Guards three storage-backed actions of the main screen behind the platform permission prompt:
 * opening a collage, opening the gallery and picking an image for a frame. Each request method
 * runs its action at once when the permissions are held. Otherwise it asks directly, or, when the
 * platform wants a rationale, hands a request object to the activity's education screen, whose
 * proceed asks again under the same code. Collage and frame requests park their arguments in
 * static fields so handlePermissionResult can replay the action after a full grant. The gallery
 * needs no arguments, so its result reopens it directly.
 */
package com.fennolor.art.studio.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * Request codes: 1 general, 2 collage, 3 gallery, 4 frame image. Each must match the code
 * handlePermissionResult switches on.
 */
final class MainStoragePermission {

    private static final String[] WRITE_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    private static final String[] COLLAGE_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" };
    private static final String[] GALLERY_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" };
    private static final String[] FRAME_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * One pending slot per request code (1, 2 and 4). Each slot is cleared after its code's
     * result, granted or not, and a new request in the same flow overwrites the old one.
     */
    private static permissions.dispatcher.GrantableRequest pendingRequest;
    private static permissions.dispatcher.GrantableRequest pendingFrameRequest;
    private static permissions.dispatcher.GrantableRequest pendingCollageRequest;

    static void requestCollage(MainActivity activity, boolean singleSelect, boolean allowEdit, boolean showPreview) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, COLLAGE_PERMISSIONS)) {
            activity.showCollageFragment(singleSelect, allowEdit, showPreview);
        } else {
            // Stores all three collage flags so the same collage can open after permission is
            // granted.
            pendingCollageRequest = new MainCollageRequest(activity, singleSelect, allowEdit, showPreview);
            if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, COLLAGE_PERMISSIONS)) {
                ActivityCompat.requestPermissions(activity, COLLAGE_PERMISSIONS, 2);
            } else {
                activity.showPermissionEducation(pendingCollageRequest);
            }
        }
    }

    /**
     * Gallery access keeps no pending object: the code-3 result calls openGallery on the activity
     * passed to handlePermissionResult.
     */
    static void requestGalleryStorage(MainActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, GALLERY_PERMISSIONS)) {
            activity.openGallery();
        } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, GALLERY_PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, GALLERY_PERMISSIONS, 3);
        } else {
            activity.showPermissionEducation(new MainRationaleListener(activity));
        }
    }

    /**
     * requestCode is the caller's own code for the image pick. It is kept in MainFrameRequest and
     * passed on to pickImageFromGallery, and has nothing to do with permission code 4.
     */
    static void requestFrameStorage(MainActivity activity, int requestCode) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, FRAME_PERMISSIONS)) {
            activity.pickImageFromGallery(requestCode);
        } else {
            pendingFrameRequest = new MainFrameRequest(activity, requestCode);
            if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, FRAME_PERMISSIONS)) {
                ActivityCompat.requestPermissions(activity, FRAME_PERMISSIONS, 4);
            } else {
                activity.showPermissionEducation(pendingFrameRequest);
            }
        }
    }

    /**
     * Expects the request code and grant results of the platform's permission callback.
     * verifyPermissions must report every entry granted, so with the collage's two permissions a
     * denial of either one blocks the collage.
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
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingCollageRequest != null) {
                    pendingCollageRequest.grant();
                }
                pendingCollageRequest = null;
                break;
            case 3:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openGallery();
                }
                break;
            case 4:
                // Example: requestFrameStorage(activity, 7) without the permission parks
                // MainFrameRequest(7), and a granted code-4 result here calls
                // pickImageFromGallery(7).
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingFrameRequest != null) {
                    pendingFrameRequest.grant();
                }
                pendingFrameRequest = null;
            default:
                break;
        }
    }

    private static final class MainFrameRequest implements permissions.dispatcher.GrantableRequest {

        /**
         * Weak because the request sits in a static field. Once the activity is collected, proceed
         * and grant return silently and the action is dropped.
         */
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;

        private MainFrameRequest(MainActivity activity, int requestCode) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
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
            safeActivity.pickImageFromGallery(this.requestCode);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Only the gallery flow uses this listener. It can ask again but carries no action, since the
     * code-3 result opens the gallery itself.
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
     * Keeps the collage arguments so a collage deferred by the permission prompt opens with the
     * same options.
     */
    private static final class MainCollageRequest implements permissions.dispatcher.GrantableRequest {

        /**
         * Same weak reference as the other requests, so a collage deferred past the activity's
         * life is dropped rather than opened.
         */
        private final WeakReference<MainActivity> activityRef;
        private final boolean singleSelect;
        private final boolean allowEdit;
        private final boolean showPreview;

        private MainCollageRequest(MainActivity activity, boolean singleSelect, boolean allowEdit, boolean showPreview) {
            this.activityRef = new WeakReference<>(activity);
            this.singleSelect = singleSelect;
            this.allowEdit = allowEdit;
            this.showPreview = showPreview;
        }

        @Override
        public void proceed() {
            MainActivity safeActivity = this.activityRef.get();
            if (safeActivity == null) {
                return;
            }
            // Asks again for both collage permissions under code 2, so the result reaches the
            // collage slot.
            ActivityCompat.requestPermissions(safeActivity, MainStoragePermission.COLLAGE_PERMISSIONS, 2);
        }

        @Override
        public void grant() {
            MainActivity safeActivity = this.activityRef.get();
            if (safeActivity == null) {
                return;
            }
            safeActivity.showCollageFragment(this.singleSelect, this.allowEdit, this.showPreview);
        }

        @Override
        public void cancel() {
        }
    }
}
