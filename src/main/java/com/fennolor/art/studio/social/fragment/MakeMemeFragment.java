/*
 * Shows a two-column grid of meme and troll entry points, downloads a template when its item is
 * tapped, and opens the frame editor after an interstitial ad closes. onCreateView reads the
 * arguments (both lists, header URL, container layout id), loads the header image, prepares the ad
 * for unverified devices and builds the grid. A downloaded meme goes straight to openEditor with
 * its own file. A downloaded troll is remembered in selectedMeme, then the gallery is opened; its
 * result goes through imageChooser to openEditor, which reads selectedMeme back. Download progress
 * lives on each Meme's download type, and the grid cell is redrawn by position.
 */
package com.fennolor.art.studio.social.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.ads.AdKeys;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.ads.InterstitialAdCallback;
import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.download.HttpHelper;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.share.picker.ImageChooser;
import com.fennolor.art.studio.social.adapter.MemeAdapter;
import com.fennolor.art.studio.social.data.AppPreferences;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.widget.SpacingItemDecoration;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MakeMemeFragment extends Fragment implements MemeAdapter.OnMemeClickListener {
    private FragmentActivity activity;
    private MemeAdapter adapter;
    private ArrayList<Meme> memeList;
    private ArrayList<Meme> trollList;
    private int layoutId;
    private ImageChooser imageChooser;
    /**
     * Set when a downloaded troll is tapped and read in openEditor's troll branch after the
     * gallery returns, so it must be assigned before openGallery is called.
     */
    private Meme selectedMeme;
    /**
     * Created with the fragment and destroyed in onDestroyView; openEditor always shows the
     * interstitial through it, even when onCreateView skipped initialisation.
     */
    private AdManager adManager = new AdManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_make_meme, container, false);
        activity = getActivity();
        Bundle bundle = getArguments();
        // Arguments must be present or these calls throw; either list may be missing, and then
        // setupMemeList adds only the two title buttons.
        memeList = bundle.getParcelableArrayList("memeList");
        trollList = bundle.getParcelableArrayList("trollList");

        String headerUrl = bundle.getString("headerUrl");
        layoutId = bundle.getInt("layoutId");
        ImageView headerImage = rootView.findViewById(R.id.imv_make_meme_banner);

        // A null or empty URL leaves the header as the layout draws it; otherwise a placeholder
        // colour shows while loading and title_banner on error.
        if (!TextUtils.isEmpty(headerUrl)) {
            Picasso.with(getActivity()).load(headerUrl).placeholder(R.color.place_holder_even).error(R.drawable.title_banner).fit().centerCrop()
                    .into(headerImage);
        }
        if (!AppPreferences.isDeviceVerified(activity)) {
            adManager.initStartAppInterstitial(activity, AdKeys.getInterstitialKey(activity));
        }
        rootView.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        setupImageChooser();
        setupMemeList(rootView);
        Analytics.trackMemeFunnel(activity, true, false, false);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1609: gallery pick started by openGallery()
        if (requestCode == 1609 && resultCode == Activity.RESULT_OK) {
            imageChooser.handleResult(data);
        }
    }

    @Override
    public void onDestroyView() {
        if (adManager != null) {
            adManager.destroy();
        }
        super.onDestroyView();
    }

    public void openGallery() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // The request code must match the 1609 check in onActivityResult, or the picked image
            // is never handled.
            startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 1609);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_LONG).show();
        }
    }

    private void setupImageChooser() {
        imageChooser = new ImageChooser(activity);
        imageChooser.setListener(new ImageChooser.ImageChooserListener() {
            @Override
            public void onImageSelected() {
                // Always passes isMeme false, so the editor gets the troll extras built from
                // selectedMeme.
                openEditor(imageChooser.imagePath, false);
            }
        });
    }

    /**
     * The editor starts only inside the ad's close callback. With isMeme true, path is the meme
     * template itself; with false, path is the user's photo and the troll's file name goes in as
     * "name". The "meme" extra is true on both paths.
     */
    private void openEditor(final String path, final boolean isMeme) {
        adManager.showStartAppInterstitial(activity, new InterstitialAdCallback() {
            @Override
            public void onAdClosed() {
                int maxSize = MediaUtils.calculateCacheLimit(activity, 1, 1500.0f);
                Intent intent = new Intent(activity, FrameEditorActivity.class);
                intent.putExtra("selectedImagePath", path);
                intent.putExtra("isSession", false);
                intent.putExtra("MAX_SIZE", maxSize);
                intent.putExtra("meme", true);
                if (!isMeme) {
                    intent.putExtra("selectedSticker", "Troll");
                    // Only reached through the gallery flow, after onMemeClick has set
                    // selectedMeme.
                    intent.putExtra("name", selectedMeme.getFileName());
                    intent.putExtra("saveMessage", "#troll");
                } else {
                    intent.putExtra("saveMessage", "#meme");
                }
                MakeMemeFragment.this.startActivity(intent);
            }
        });
    }
    private void setupMemeList(View rootView) {
        //fake meme title btn
        List<Meme> memeButtons = new ArrayList<>();
        memeButtons.add(new Meme(R.drawable.ic_meme, true, "Meme"));
        memeButtons.add(new Meme(R.drawable.ic_troll, false, "Troll"));
        // If either list is null, neither preview is added.
        if (memeList != null && trollList != null) {
            int titleViewLimit = 2;
            for (int i = 0; i < memeList.size() && i < titleViewLimit; i++) {
                Meme meme = memeList.get(i);
                // Changes the shared Meme objects in memeList, which are also passed to the
                // chooser by onTitleClick; troll items keep their own flag.
                meme.setIsMeme(true);
                memeButtons.add(meme);
            }
            for (int i = 0; i < trollList.size() && i < 2; i++) {
                Meme meme = trollList.get(i);
                memeButtons.add(meme);
            }
        }
        adapter = new MemeAdapter(activity, R.layout.item_make_meme_title, R.layout.item_make_meme);
        adapter.setMemes(memeButtons);
        adapter.setListener(this);
        adapter.setHasStableIds(true);
        float decoration = getResources().getDimension(R.dimen.item_make_meme_decoration);
        RecyclerView recyclerView = rootView.findViewById(R.id.rcv_make_meme_btn);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        // The span count 2 matches the GridLayoutManager's column count.
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, (int) decoration, true));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(true);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged during a download redraws the cell in
        // place instead of cross-fading it.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * Back first goes to a visible ChooseMemeFragment; only without one is this fragment removed.
     * It always returns true, meaning the press was handled.
     */
    public boolean goBack() {
        ChooseMemeFragment memePickFragment = FragmentNavigator.getChooseMemeFragment(activity);
        if (memePickFragment != null && memePickFragment.isVisible()) {
            memePickFragment.goBack();
        } else {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        return true;
    }

    @Override
    public void onMemeClick(final Meme meme, final int position) {
                // Three states: a downloaded item opens, a not-downloaded one starts a download,
                // and any other state (such as TYPE_DOWNLOADING) ignores the tap, so repeated taps
                // do not start a second request.
                if (meme.getDownloadType() == Meme.TYPE_DOWNLOADED) {
            if (meme.isMeme()) {
                openEditor(meme.getStorageFile(activity).getAbsolutePath(), true);
            } else {
                selectedMeme = meme;
                openGallery();
            }
        } else if (meme.getDownloadType() == Meme.TYPE_NOT_DOWNLOAD) {
            // The file handler writes to the storage file, so its parent folder is created first.
            if (!meme.getStorageFile(activity).getParentFile().isDirectory()) {
                meme.getStorageFile(activity).getParentFile().mkdirs();
            }
            // The state changes before the request starts, so the cell shows progress and further
            // taps fall through the branches above.
            meme.setDownloadType(Meme.TYPE_DOWNLOADING);
            adapter.notifyItemChanged(position);
            HttpHelper.get(activity, meme.getUrl(activity, meme.isMeme()), null, new FileAsyncHttpResponseHandler(meme.getStorageFile(activity)) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Toast.makeText(activity, R.string.download_failure, Toast.LENGTH_SHORT).show();
                    // On failure the state goes back to TYPE_NOT_DOWNLOAD, so a later tap tries again.
                    meme.setDownloadType(Meme.TYPE_NOT_DOWNLOAD);
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // The next tap on this cell takes the TYPE_DOWNLOADED branch and opens the
                    // item.
                    meme.setDownloadType(Meme.TYPE_DOWNLOADED);
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void onTitleClick(boolean isMemeTitle, int position) {
        // Title taps open the chooser with the full list, not the preview of at most two items.
        if (isMemeTitle) {
            FragmentNavigator.showChooseMemeFragment(activity, layoutId, memeList, isMemeTitle);
        } else {
            FragmentNavigator.showChooseMemeFragment(activity, layoutId, trollList, isMemeTitle);
        }
    }
}
