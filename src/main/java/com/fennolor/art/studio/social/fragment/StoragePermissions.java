/*
 * Routes the profile's gallery pick through a storage-permission check. requestStorage opens the
 * gallery at once when write access is held; otherwise it stores a pending request and asks for
 * the permission, going through the fragment's explanation dialog first when a rationale is due.
 * onStorageResult then grants that request, which opens the gallery with its saved code.
 */
package com.fennolor.art.studio.social.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissions {

    private static final String[] permissionsList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Shared across calls and replaced on each request; cleared after any result with code 5.
     */
    private static GrantableRequest pendingRequest;

    static void requestStorage(ProfileFragment fragment, int requestCode) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), permissionsList)) {
            fragment.pickImageFromGallery(requestCode);
        } else {
            pendingRequest = new PermissionRequest(fragment, requestCode);
            if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, permissionsList)) {
                fragment.requestPermission(pendingRequest);
            } else
                fragment.requestPermissions(permissionsList, 5);
        }
    }

    static void onStorageResult(ProfileFragment fragment, int requestCode, int[] grantResults) {

        switch (requestCode) {
            case 5: {
                // Grants only when every requested permission came back granted and a request is
                // still pending.
                if (PermissionUtils.verifyPermissions(grantResults) && pendingRequest != null) {
                    pendingRequest.grant();
                }
                pendingRequest = null;
                break;
            }
            default:
                break;
        }
    }

    private static final class PermissionRequest implements GrantableRequest {

        /**
         * Weak, so a pending request does not keep a closed fragment alive; proceed and grant do
         * nothing once it is gone.
         */
        private final WeakReference<ProfileFragment> fragmentRef;
        private final int requestCode;

        private PermissionRequest(ProfileFragment fragment, int requestCode) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.requestCode = requestCode;

        }

        @Override
        public void proceed() {
            ProfileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(permissionsList, 5);
        }

        @Override
        public void cancel() {

        }

        @Override
        public void grant() {
            ProfileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.pickImageFromGallery(requestCode);
        }
    }
}
