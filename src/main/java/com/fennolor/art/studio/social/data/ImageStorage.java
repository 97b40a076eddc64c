package com.fennolor.art.studio.social.data;

import android.app.Activity;

import com.fennolor.art.studio.social.analytics.Analytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * Builds and deletes Firebase Storage paths for avatars and feed images.
 */
public class ImageStorage {

    /**
     * create storage reference for storing an image
     *
     * @param userName      user's name
     * @param isAvatarImage avatar or not
     */
    public static StorageReference createStorageRef(String userName, boolean isAvatarImage) {
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        String folder = isAvatarImage ? "avatar" : "feeds";
        // Paths follow folder/userName_millis_folder, e.g. avatar/anna_1700000000000_avatar; the
        // millisecond stamp keeps repeated uploads by one user apart.
        String fileName = folder + "/" + userName + "_" + System.currentTimeMillis() + "_" + folder;
        return storageReference.child(fileName);
    }

    /**
     * delete image from storage
     *
     * @param activity    activity
     * @param storagePath storage path of the image, as StorageReference.getPath() gives it
     */
    public static void deleteImage(final Activity activity, String storagePath) {
        // The given path is resolved as a child path of the storage root.
        StorageReference photoRef = FirebaseStorage.getInstance().getReference().child(storagePath);
        // delete the image
        photoRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Uh-oh, an error occurred!
                Analytics.logEvent(activity, "CannotDeleteImage");
            }
        });
    }
}
