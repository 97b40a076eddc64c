/*
 * Builds a social post from a local image file, passed in with an analytics event and preset text.
 * onCreateView shows the image preview and the user's avatar, and it fills a category strip and a
 * tag strip from AppState.config. Picking a category swaps the tag list through indexOfCategory
 * and updateHashTagList, and tapping a tag appends it to the text field. Share checks the file
 * size, then uploads through PostManager. The posting flag is true from the start of the upload
 * until its callback, and requestClose does nothing while it is set. On success the fragment
 * closes and the listener receives the current user.
 */
package com.fennolor.art.studio.social.fragment;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fennolor.art.studio.data.DialogHelper;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.social.adapter.HashTagCategoryAdapter;
import com.fennolor.art.studio.social.adapter.HashtagAdapter;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.data.CommonUtils;
import com.fennolor.art.studio.social.data.LoadingView;
import com.fennolor.art.studio.social.data.PostManager;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.fennolor.art.studio.widget.SpaceItemDecoration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cas.man.suit.photo.editor.R;

public class PostCreateFragment extends Fragment implements HashTagCategoryAdapter.HashTagCategoryListener, HashtagAdapter.OnHashtagClickListener {
    private FragmentActivity activity;
    /**
     * Attached to the root view in onCreateView; Share starts its animation, and both upload
     * callbacks stop it.
     */
    private LoadingView loadingView;
    private TextView contentView;
    /**
     * Colours hashtags in contentView, and on Share it supplies the list of tags to upload.
     */
    private HashTagHelper hashTagHighlighter;
    private boolean posting;
    /**
     * Receives AppState.currentUser after a successful post.
     */
    private OnUserSelectListener listener;
    private HashTagCategoryAdapter categoryAdapter;
    /**
     * Stays null when the tag list is hidden; updateHashTagList then does nothing.
     */
    private HashtagAdapter hashTagTextAdapter;
    private ScrollView scrollView;

    public void setListener(OnUserSelectListener listener) {
        this.listener = listener;
    }

    public interface OnUserSelectListener {
        void onUserSelected(User user);
    }

    /**
     * The three values are stored under keys that onCreateView reads back; path may be null.
     */
    public static PostCreateFragment newInstance(String path, String logEvent, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("PostImagePath", path);
        bundle.putString("PostLogEvent", logEvent);
        bundle.putString("PostMessage", content);
        PostCreateFragment fragment = new PostCreateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_dialog_post, container, false);
        activity = getActivity();
        String path = getArguments().getString("PostImagePath");
        final String logEvent = getArguments().getString("PostLogEvent");
        final String content = getArguments().getString("PostMessage");
        // A null path becomes an empty File that does not exist, so no preview is shown; Share
        // still goes through the size check.
        final File image = new File(path == null ? "" : path);
        ImageView previewImage = rootView.findViewById(R.id.imv_post_social_preview);
        // A GIF is shown through Glide as a single bitmap frame; any other file is decoded whole
        // with BitmapFactory.
        final boolean isGif = CommonUtils.isGifUrl(path);
        if (image.exists()) {
            if (isGif) {
                Glide.with(this)
                        .asBitmap()
                        .load(Uri.fromFile(image))
                        .into(previewImage);
            } else {
                previewImage.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        }
        loadAvatar(rootView);
        loadingView = new LoadingView();
        loadingView.showLoading(activity, (ViewGroup) rootView, ContextCompat.getColor(activity, R.color.loading_background));

        rootView.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaUtils.hideKeyboard(activity);
                requestClose();
            }
        });

        scrollView = rootView.findViewById(R.id.scv_create_post_container);

        // pos is an index into the full config list, not into the shown categories, and it picks
        // whose tags setupHashTagList shows.
        final int pos = setupCategoryList(rootView);
        setupHashTagList(rootView, pos);

        final LinearLayout hashTagPanel = rootView.findViewById(R.id.ll_create_post_hash_tag_panel);
        // The listener removes itself on its first call, so the padding is set once; before API 16
        // only the older method name exists.
        hashTagPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    hashTagPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    hashTagPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // The bottom padding is the panel's measured height plus the gradient dimension,
                // for example 120 + 24 = 144 px, so the content can scroll past that height.
                int height = hashTagPanel.getMeasuredHeight();
                height = height + (int) getResources().getDimension(R.dimen.create_pos_gradient_hash_tag);

                scrollView.setPadding(0, 0, 0, height);
            }
        });

        contentView = rootView.findViewById(R.id.edt_post_dialog_content);
        hashTagHighlighter = HashTagHelper.Creator.create(getResources().getColor(R.color.hash_tag_highlight), null);
        hashTagHighlighter.handle(contentView);
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        rootView.findViewById(R.id.txt_create_post_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid size returns before the loading animation starts and before the
                // posting flag is set.
                if (!MediaUtils.isUploadSizeValid(image, activity, isGif)) {
                    return;
                }
                loadingView.startAnimation();

                MediaUtils.hideKeyboard(activity);
                String text = contentView.getText().toString();
                // Tags come from the highlighter's parse of the current text and are normalized by
                // CommonUtils before upload.
                List<String> hashTagList = CommonUtils.normalizeTags(hashTagHighlighter.getAllHashTags());
                // Set before the upload starts, so back presses are ignored until a callback
                // clears it.
                posting = true;

                PostManager.uploadPost(image, AppState.currentUser, text, hashTagList, isGif,
                        new PostManager.PostCreateListener() {

                            @Override
                            public void onCreated(final Post post) {
                                posting = false;
                                AppState.pendingPost = post;
                                // getString throws IllegalStateException once the fragment is
                                // detached; the catch skips the toast, and the fragment is still
                                // closed through the cached activity.
                                try {
                                    if (getActivity() != null && isAdded()) {
                                        loadingView.stopLoading();
                                    }
                                    Toast.makeText(activity, getString(R.string.post_feed_success), Toast.LENGTH_LONG).show();
                                } catch (IllegalStateException ignored) {

                                }
                                closeFragment();
                                if (listener != null) {
                                    listener.onUserSelected(AppState.currentUser);
                                }

                            }

                            @Override
                            public void onError() {
                                posting = false;
                                // On error the fragment stays open for another try, and the
                                // message is shown only while it is still attached.
                                if (getActivity() != null && isAdded()) {
                                    Toast.makeText(activity,
                                            getString(R.string.connect_internet_problem),
                                            Toast.LENGTH_LONG).show();
                                    loadingView.stopLoading();
                                }
                            }
                        });
                // Analytics are logged as soon as the upload starts, whatever its outcome.
                if (!TextUtils.isEmpty(logEvent)) {
                    Analytics.logEvent(activity, "PostSocial", logEvent);
                }
                // Log post
                if (!TextUtils.isEmpty(content) && (content.equals("#troll") || content.equals("#meme"))) {
                    // This depends on the preset content passed to newInstance being exactly
                    // "#troll" or "#meme", not on the text as edited.
                    Analytics.trackMemeFunnel(activity, false, false, true);
                }
            }
        });

        return rootView;
    }

    private void loadAvatar(View rootView) {
        ImageView avatarImage = rootView.findViewById(R.id.civ_create_post_avatar);
        // An empty avatar URL becomes null, so Picasso loads nothing and the default avatar
        // drawable stays shown.
        RequestCreator creator = Picasso.with(activity).load(TextUtils.isEmpty(AppState.currentUser.avatarUrl) ? null : AppState.currentUser.avatarUrl);
        creator.placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2);
        creator.fit();
        creator.into(avatarImage);
    }

    /**
     * Shows only categories whose type is not TYPE_ALL and selects the first of them. Returns that
     * category's index in the full list, or -1 when no category qualifies. The list is hidden when
     * there is no category data.
     */
    private int setupCategoryList(View rootView) {
        int pos = -1;
        RecyclerView categoryRecycler = rootView.findViewById(R.id.rcv_create_post_category_list);

        if (AppState.config != null && AppState.config.hashTagCategory.size() > 0) {
            // Only the list is copied; the category objects are shared with AppState.config, so
            // setSelected changes the config's own entries.
            List<HashTagCategory> hashTagCategories = new ArrayList<>(AppState.config.hashTagCategory);
            List<HashTagCategory> shownCategories = new ArrayList<>();

            // Skip categories of TYPE_ALL and preselect the first remaining one
            for (int i = 0; i < hashTagCategories.size(); i++) {
                HashTagCategory category = hashTagCategories.get(i);

                if (category.type != HashTagCategory.TYPE_ALL) {
                    shownCategories.add(category);

                    // For example, with types [ALL, X, Y], X and Y are shown, X is selected and
                    // pos becomes 1.
                    if (pos == -1) {
                        category.setSelected(true);
                        pos = i;
                    } else {
                        category.setSelected(false);
                    }
                }
            }

            categoryRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            categoryAdapter = new HashTagCategoryAdapter(activity);
            categoryAdapter.setCategories(shownCategories);
            categoryAdapter.setListener(this);
            categoryRecycler.setAdapter(categoryAdapter);

            int spacing = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            categoryRecycler.addItemDecoration(new SpaceItemDecoration(spacing, 1));
        } else {
            // Reached when AppState.config is null or has no categories.
            categoryRecycler.setVisibility(View.GONE);
        }

        return pos;
    }

    private void setupHashTagList(View rootView, int pos) {
        RecyclerView hashTagRecycler = rootView.findViewById(R.id.rcv_create_post_hash_tag_list);

        // pos is -1 when every category is of TYPE_ALL; the tag list is then hidden and
        // hashTagTextAdapter stays null.
        if (AppState.config != null && AppState.config.hashTagCategory.size() > 0 && pos >= 0) {
            hashTagRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            hashTagTextAdapter = new HashtagAdapter(R.layout.item_feed_hash_tag_text);
            hashTagTextAdapter.setHashtags(AppState.config.hashTagCategory.get(pos).hashTagList);
            hashTagTextAdapter.setListener(this);
            hashTagRecycler.setAdapter(hashTagTextAdapter);
        } else {
            hashTagRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * position is an index into the full config list, as returned by indexOfCategory.
     */
    private void updateHashTagList(int position) {
        if (AppState.config != null && AppState.config.hashTagCategory != null) {
            if (hashTagTextAdapter != null) {
                HashTagCategory hashTagCategory = AppState.config.hashTagCategory.get(position);
                hashTagTextAdapter.setHashtags(hashTagCategory.hashTagList);
                hashTagTextAdapter.notifyDataSetChanged();
            }
        }
    }

    public void requestClose() {
        // Ignored while an upload is in flight, so the fragment cannot close mid-post.
        if (posting) {
            return;
        }
        // Asks the user to confirm discarding; only the dialog's click listener removes the
        // fragment.
        DialogHelper.showDialog(activity, null,
                getString(R.string.discard_unsave_change), getString(R.string.discard), true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PostCreateFragment.this.closeFragment();
                    }
                });
    }

    private void closeFragment() {
        // Allows state loss because it can run from the upload callback after the host has saved
        // its state.
        activity.getSupportFragmentManager().beginTransaction().remove(PostCreateFragment.this).commitAllowingStateLoss();
    }

    @Override
    public void onHashtagClick(String tag) {
        if (contentView != null) {
            // A leading space separates the new tag from the existing text.
            contentView.append(" #" + tag);
        }
    }

    @Override
    public void onCategorySelected(HashTagCategory category, int clickPosition) {
        // clickPosition counts only the shown categories, which leave out TYPE_ALL, so the config
        // index is looked up by name instead. For example, in [ALL, Sports, Food], tapping Food at
        // shown position 1 gives config index 2.
        int position = indexOfCategory(category.name);
        if (position >= 0) {
            updateHashTagList(position);
        }
        // The strip's selection moves even when no category of that name is found.
        categoryAdapter.setSelectedPosition(clickPosition);
    }

    /**
     * Returns the index of the first category with exactly that name, or -1 when none matches or
     * the config is missing.
     */
    private int indexOfCategory(String name) {
        if (AppState.config != null && AppState.config.hashTagCategory != null) {
            for (int i = 0; i < AppState.config.hashTagCategory.size(); i++) {
                HashTagCategory category = AppState.config.hashTagCategory.get(i);
                if (category.name.equals(name)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
