/*
 * Lets the signed-in user change the display name, gender and avatar held in AppState.currentUser,
 * then removes itself. onCreateView fills the fields from the current user and wires the buttons.
 * Tapping the avatar opens an image picker; onActivityResult checks the size limit, startCrop
 * opens a square crop, and handleCropResult keeps the cropped image in croppedUri and previews it.
 * The Done button either uploads the new avatar or saves only changed fields. Every exit goes
 * through finishEditing, which tells the listener before closeFragment hides the progress and
 * removes the fragment.
 */
package com.fennolor.art.studio.social.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.social.adapter.StringArrayAdapter;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cas.man.suit.photo.editor.R;

public class EditProfileFragment extends Fragment {
    /**
     * Cached in onCreateView; the click handlers, upload callbacks and closeFragment all use it,
     * so none of them can run before the view is created.
     */
    private FragmentActivity activity;
    private int layoutId;
    private EditText displayNameInput;
    /**
     * Set through setListener; while it is null, finishing edits notifies nobody.
     */
    private OnEditFinishedListener listener;
    private ImageView avatarView;
    /**
     * Stays null until a crop succeeds; on Done, a non-null value selects the avatar upload path
     * instead of the plain save.
     */
    private Uri croppedUri;

    /**
     * The value is stored as a boxed Integer under "layoutid", and onCreateView reads it back with
     * getInt under the same key.
     */
    public static EditProfileFragment newInstance(int layoutId) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("layoutid", layoutId);
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        activity = getActivity();

        layoutId = getArguments().getInt("layoutid");
        // The avatar is loaded only for a non-null, non-empty URL; the placeholder colour shows
        // while loading and on error, and fit() scales the image to the view's size.
        if (AppState.currentUser.avatarUrl != null && !AppState.currentUser.avatarUrl.equals("")) {
            ImageView imageAvatar = rootView.findViewById(R.id.imv_profile_edit_avatar);

            RequestCreator creator = Picasso.with(getActivity()).load(AppState.currentUser.avatarUrl);
            creator.placeholder(R.color.place_holder_even).error(R.color.place_holder_even);

            creator.fit();
            creator.into(imageAvatar);
        }

        displayNameInput = rootView.findViewById(R.id.edt_profile_edit_display_name);
        if (AppState.currentUser.getDisplayName() != null) {
            displayNameInput.setText(AppState.currentUser.getDisplayName());
        }

        // The list order is part of the gender mapping: positions 0 and 1 stand for stored genders
        // 1 and 2, and the last entry is the placeholder.
        final Spinner genderSpinner = rootView.findViewById(R.id.spn_profile_edit_gender);
        List<String> genderList = new ArrayList<>();
        genderList.add("Male");
        genderList.add("Female");
        genderList.add("Gender");
        StringArrayAdapter genderAdapter = new StringArrayAdapter(activity, android.R.layout.simple_spinner_item, genderList);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);
        // For example, a stored gender of 2 selects position 1, while 0 or any value other than 1
        // and 2 selects position 2, the placeholder.
        if (AppState.currentUser.gender == 1) {
            genderSpinner.setSelection(0);
        } else if (AppState.currentUser.gender == 2){
            genderSpinner.setSelection(1);
        } else {
            genderSpinner.setSelection(genderList.size() - 1);
        }

        rootView.findViewById(R.id.imb_profile_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the error left by an earlier tap so a now valid name is not still
                // flagged.
                displayNameInput.setError(null);

                String displayName = displayNameInput.getText().toString();

                // An empty name stops the save, shows the required-field error and moves focus to
                // the field.
                if (TextUtils.isEmpty(displayName)) {
                    displayNameInput.setError(getString(R.string.error_field_required));
                    displayNameInput.requestFocus();
                } else {
                    // The progress is shown only when the host is MainActivity; it is hidden again
                    // in onFailure or in closeFragment.
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).showProgress();
                    }

                    if (croppedUri != null) {
                        // The name and gender are written into AppState.currentUser before the
                        // upload starts, so they stay changed in memory even if onFailure runs.
                        AppState.currentUser.displayName = displayName;
                        saveGender(genderSpinner.getSelectedItemPosition());
                        UserService.uploadAvatar(activity, AppState.currentUser, croppedUri, new UserService.LoadUserCallback() {
                            @Override
                            public void onFailure() {
                                if (activity != null && activity instanceof MainActivity) {
                                    ((MainActivity) activity).hideProgress();
                                }
                                // After a failure the fragment stays open, so the user can tap
                                // Done again with the same croppedUri.
                                Toast.makeText(activity, "Upload Failed. Please try again", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess() {
                                finishEditing(true);
                            }
                        });
                        return;
                    } else {
                        // Position + 1 equals the stored gender only for positions 0 and 1. The
                        // placeholder is no change, as saveGender then keeps the old value.
                        if (!displayName.equals(AppState.currentUser.getDisplayName()) || (genderSpinner.getSelectedItemPosition() < 2 && AppState.currentUser.gender != (genderSpinner.getSelectedItemPosition() + 1))) {
                            AppState.currentUser.displayName = displayName;
                            saveGender(genderSpinner.getSelectedItemPosition());
                            // saveUser takes no callback here, so finishEditing(true) runs at once
                            // without waiting for the save to complete.
                            UserService.saveUser(AppState.currentUser);
                            finishEditing(true);
                        } else {
                            // Nothing differs from the stored user, so the listener is told that
                            // no data changed.
                            finishEditing(false);
                        }
                    }
                }
            }
        });

        avatarView = rootView.findViewById(R.id.imv_profile_edit_avatar);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crop.REQUEST_PICK identifies the image picker result in onActivityResult.
                // Crop.REQUEST_CROP identifies the crop result.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult.
                startActivityForResult(intent, Crop.REQUEST_PICK);
            }
        });

        rootView.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back writes nothing to AppState.currentUser, so a pending crop and any field
                // edits are dropped.
                finishEditing(false);
            }
        });
        return rootView;
    }

    // Spinner position 0 maps to gender 1, position 1 to gender 2; the placeholder keeps the current value
    private void saveGender(int position) {
        if (position == 0) {
            AppState.currentUser.gender = 1;
        } else if (position == 1) {
            AppState.currentUser.gender = 2;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A pick is used only when it returns RESULT_OK; an image over the upload limit ends the
        // flow here, before any crop.
        if (requestCode == Crop.REQUEST_PICK && resultCode == FragmentActivity.RESULT_OK) {
            final Uri resultUri = data.getData();
            if (!MediaUtils.isWithinUploadLimit(resultUri, activity)) {
                return;
            }
            startCrop(resultUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }
    }

    private void startCrop(Uri sourceUri) {
        // Every crop writes to the same "cropped" file in the cache directory, overwriting the
        // last one.
        Uri destinationUri = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));

        Intent intent = new Intent();
        intent.setData(sourceUri);
        intent.putExtra("output", destinationUri);
        // An aspect of 1 by 1 asks the crop screen for a square avatar.
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);

        intent.setClass(activity, CropImageActivity.class);
        startActivityForResult(intent, Crop.REQUEST_CROP);
    }

    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == FragmentActivity.RESULT_OK) {
            croppedUri = Crop.getOutput(result);
            // The URI is the same fixed file every time, and ImageView does not reload a URI equal
            // to its current one, so clearing it first forces the new crop to show.
            avatarView.setImageURI(null);
            avatarView.setImageURI(croppedUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(activity, "Cannot crop image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isDataChanged is true after a plain save or a successful avatar upload, and false on back or
     * when nothing changed.
     */
    public interface OnEditFinishedListener {
        void onEditFinished(boolean isDataChanged);
    }

    /**
     * The listener is told before the fragment is removed. This method always returns true.
     */
    private boolean finishEditing(boolean isDataChanged) {
        if (listener != null) {
            listener.onEditFinished(isDataChanged);
        }

        closeFragment();
        return true;
    }

    public boolean closeFragment() {
        MediaUtils.hideKeyboard(activity);

        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).hideProgress();
        }

        // commitAllowingStateLoss lets the removal run even after the host has saved its state,
        // for example when the upload callback arrives late.
        activity.getSupportFragmentManager().beginTransaction().remove(EditProfileFragment.this).commitAllowingStateLoss();

        return true;
    }

    public void setListener(OnEditFinishedListener listener) {
        this.listener = listener;
    }
}
