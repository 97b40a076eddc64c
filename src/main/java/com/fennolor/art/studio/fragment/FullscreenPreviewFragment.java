/*
 * Shows a list of saved images in a full-screen ViewPager, starting at a chosen page, with
 * per-image delete and share actions supplied by the adapter. setPhotoItems, setStartPosition and
 * setPostType must be called before onCreateView, since the adapter and the start page are set up
 * there. The adapter calls back into ImageActionListener. Delete asks for confirmation, removes
 * matching MediaStore rows and drops the item from the shared list. Share opens an ACTION_SEND
 * chooser. Back first closes a visible social post or register fragment; only when neither is
 * showing does it remove this fragment and notify the CloseListener.
 */
package com.fennolor.art.studio.fragment;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.sticker.FullscreenGalleryAdapter;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.fragment.PostCreateFragment;
import com.fennolor.art.studio.social.fragment.SocialRegisterFragment;
import com.fennolor.art.studio.social.model.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FullscreenPreviewFragment extends Fragment {

    private FragmentActivity hostActivity;
    private AlertDialog.Builder deleteDialogBuilder;
    private AlertDialog deleteDialog;
    private CloseListener closeListener;
    private FullscreenGalleryAdapter pagerAdapter;
    private int startPosition;
    /**
     * The same list object is handed to the adapter, so removing an entry here and calling
     * notifyDataSetChanged updates the pager.
     */
    private ArrayList<ImageItem> photoItems;
    private int postType;

    /**
     * Creates a new instance of FullscreenPreviewFragment.
     */
    public static FullscreenPreviewFragment newInstance() {
        return new FullscreenPreviewFragment();
    }

    public void setPhotoItems(ArrayList<ImageItem> items) {
        photoItems = items;
    }

    public void setStartPosition(int position) {

        startPosition = position;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fullscreen_preview,
                container, false);

        hostActivity = getActivity();

        // One builder is kept for all delete requests; its positive button is set again on each
        // request, so it captures that request's position.
        deleteDialogBuilder = new AlertDialog.Builder(getActivity());
        deleteDialogBuilder.setMessage(R.string.delete_image_message);
        // The empty listener adds no behavior; the dialog's negative button dismisses the dialog.
        deleteDialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final ViewPager viewPager = root
                .findViewById(R.id.vpg_fullscreen_img);
        ImageButton backButton = root
                .findViewById(R.id.imb_fullscreen_back);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // photoItems must already be set here; the adapter is created from whatever the field
        // holds.
        pagerAdapter = new FullscreenGalleryAdapter(getActivity(), photoItems);
        pagerAdapter.setOnGalleryActionListener(new ImageActionListener());

        viewPager.setAdapter(pagerAdapter);
        // Without a setStartPosition call, the pager opens on page 0.
        viewPager.setCurrentItem(startPosition);

        final ImageButton postFeedButton = root
                .findViewById(R.id.imb_fullscreen_post_feed);
        // The post button starts out GONE, so its click handler runs only once something makes the
        // button visible.
        postFeedButton.setVisibility(View.GONE);
        postFeedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ImageItem current = pagerAdapter.getItem(viewPager
                        .getCurrentItem());

                if (current != null && current.getPath() != null) {
                    // Posts the image shown on the current page. When a user is chosen and the
                    // host is MainActivity, that activity consumes its pending message.
                    MediaUtils.postPhotoToSocial(hostActivity, current.getPath(), postType, postType, null, "PostInFullScreen", new PostCreateFragment.OnUserSelectListener() {
                        @Override
                        public void onUserSelected(User user) {
                            if (hostActivity != null && hostActivity instanceof MainActivity) {
                                ((MainActivity) hostActivity).consumePendingMessage();
                            }
                        }
                    });
                    Analytics.logEvent(hostActivity, "Collection-ShareSocial");
                }

            }
        });

        return root;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Back press handling checks in order: the post fragment, then the register fragment, then
     * closing this screen.
     */
    public void handleBack() {

        SocialRegisterFragment registerFragment = FragmentNavigator.getRegisterFragment(hostActivity);
        PostCreateFragment postFragment = FragmentNavigator.getPostFragment(hostActivity);

        if (postFragment != null && postFragment.isVisible()) {
            postFragment.requestClose();
        } else if (registerFragment != null && registerFragment.isVisible()) {
            registerFragment.onBackPressed();
        } else {
            // commitAllowingStateLoss lets the removal go through even after the activity saved
            // its state. The close listener is called right after the commit is scheduled.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    class ImageActionListener implements
            FullscreenGalleryAdapter.OnGalleryActionListener {

        @Override
        public void onDelete(View v, final int position) {

            // Re-setting the positive button for every delete request binds the confirm action to
            // this position.
            deleteDialogBuilder
                    .setPositiveButton(R.string.collage_lib_context_button_delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The bounds are checked again on confirm, because the list
                                    // can change between showing the dialog and the user tapping
                                    // delete.
                                    if (position >= 0
                                            && position < photoItems.size()) {


                                        ImageItem entry = photoItems
                                                .get(position);
                                        File file = new File(entry.getPath());

                                        // If the file is already gone, neither MediaStore nor the
                                        // list is changed, but the delete event is still logged.
                                        if (file.exists()) {
                                            deleteMediaEntries(
                                                    hostActivity
                                                            .getContentResolver(),
                                                    file);

                                            photoItems.remove(position);

                                            pagerAdapter.notifyDataSetChanged();

                                        }
                                    }

                                    Analytics.logEvent(hostActivity,
                                            "Collection-Delete");
                                }
                            });

            deleteDialog = deleteDialogBuilder.create();
            deleteDialog.show();
        }

        @Override
        public void onShare(View v, final int position) {

            // Out-of-range positions are ignored without feedback.
            if (position >= 0 && position < photoItems.size()) {

                ImageItem current = photoItems.get(position);
                try {

                    Analytics.logEvent(hostActivity, "Collection-Share");

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // setFlags replaces all earlier flags, so on API 24 and above the intent
                    // carries only the read-grant flag.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("image/jpeg");
                    // An item with a null path starts nothing and shows no message.
                    if (current.getPath() != null) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        shareIntent.putExtra(
                                Intent.EXTRA_STREAM,
                                MediaUtils.getUriForFile(getActivity(), new File(
                                        current.getPath()), false));
                        Intent chooser = Intent.createChooser(shareIntent,
                                "Share");

                        startActivity(chooser);
                    }

                } catch (Exception ex) {

                    Toast.makeText(getActivity(),
                            getString(R.string.no_share_intent),
                            Toast.LENGTH_LONG).show();
                }

            }
        }

    }

    /**
     * Deletes MediaStore rows whose DATA column equals the file's canonical path. If no rows match
     * and the absolute path differs, for instance because the path goes through a symbolic link,
     * it retries with the absolute path. If resolving the canonical path fails, the absolute path
     * is used for both attempts, and the second delete is skipped.
     */
    private void deleteMediaEntries(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The "external" Files table is used, so rows are matched whatever their media type.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{
                                absolutePath});

            }
        }
    }

    public interface CloseListener {
        void onClose();
    }

}
