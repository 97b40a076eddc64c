/*
 * Shows a meme or troll list and downloads the tapped template. The caller sets the list and the
 * meme flag before the view is built, because onCreateView reads both for the title, the header
 * colour and the adapter. The fragment is its adapter's click listener. A tapped item moves from
 * not-downloaded to downloading, then to downloaded, or back to not-downloaded if the request
 * fails. Each change is followed by notifyItemChanged at the tapped position so that cell redraws.
 * A downloaded item is passed to MakeMemeFragment, which FragmentNavigator looks up.
 */
package com.fennolor.art.studio.social.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.download.HttpHelper;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.adapter.MemeAdapter;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.widget.SpacingItemDecoration;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The whole meme or troll list of MakeMemeFragment in a three-column grid. A tap downloads a
 * template the first time; a downloaded one goes to MakeMemeFragment, which opens the editor with
 * it (a meme) or first asks for the user's photo (a troll).
 */
public class ChooseMemeFragment extends Fragment implements MemeAdapter.OnMemeClickListener {
    /**
     * One value feeds the grid's span count, the spacing decoration and the thumbnail size, so the
     * three always agree.
     */
    private static final int COLUMNS = 3;
    private FragmentActivity activity;
    private List<Meme> memes = new ArrayList<>();
    private boolean isMeme;
    private MemeAdapter adapter;

    /** A null list shows an empty grid. */
    public void setMemes(List<Meme> memes) {
        if (memes != null) {
            // The list is stored by reference, and a null argument keeps whatever list is already
            // set. The adapter receives it only in onCreateView, so a call after the view exists
            // does not reach the grid.
            this.memes = memes;
        }
    }

    /** The caller passes whether the list is the meme list (true) or the troll list (false). */
    public void setIsMeme(boolean isMeme) {
        this.isMeme = isMeme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_meme, container, false);
        // Kept for the download callbacks and goBack, which run after this method returns.
        activity = getActivity();
        TextView title = view.findViewById(R.id.txt_choose_meme_title);
        title.setText(isMeme ? "Meme" : "Troll");
        view.findViewById(R.id.ll_choose_meme_header).setBackgroundColor(
                ContextCompat.getColor(activity, isMeme ? R.color.make_meme : R.color.make_meme_comic));
        view.findViewById(R.id.imb_choose_meme_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        int spacing = (int) getResources().getDimension(R.dimen.item_make_meme_decoration);
        adapter = new MemeAdapter(activity, R.layout.item_make_meme_title, R.layout.item_make_meme);
        adapter.setMemes(memes);
        adapter.setListener(this);
        // The width is shared by three thumbnails and COLUMNS + 1 gaps. For example, a 1080 px
        // screen with 12 px spacing gives (1080 - 4 * 12) / 3 = 344 px per thumbnail.
        adapter.setThumbSize((getResources().getDisplayMetrics().widthPixels - (COLUMNS + 1) * spacing) / COLUMNS);
        RecyclerView recyclerView = view.findViewById(R.id.rcv_choose_meme);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, COLUMNS));
        recyclerView.addItemDecoration(new SpacingItemDecoration(COLUMNS, spacing, true));
        recyclerView.setAdapter(adapter);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Downloads redraw their item; a cross-fade on every state change is not wanted.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        return view;
    }

    public void goBack() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onMemeClick(final Meme meme, final int position) {
        // An item in TYPE_DOWNLOADING matches neither branch, so tapping it while its file is
        // loading does nothing and cannot start a second request.
        if (meme.getDownloadType() == Meme.TYPE_DOWNLOADED) {
            MakeMemeFragment makeMemeFragment = FragmentNavigator.getMakeMemeFragment(activity);
            // If no MakeMemeFragment is found, the tap is ignored.
            if (makeMemeFragment != null) {
                makeMemeFragment.onMemeClick(meme, position);
            }
        } else if (meme.getDownloadType() == Meme.TYPE_NOT_DOWNLOAD) {
            final File file = meme.getStorageFile(activity);
            // Creates the parent folder first so the response handler can write the file into it.
            if (!file.getParentFile().isDirectory()) {
                file.getParentFile().mkdirs();
            }
            // The state is set before the request starts, so the cell redraws as loading and
            // repeat taps fall through.
            meme.setDownloadType(Meme.TYPE_DOWNLOADING);
            adapter.notifyItemChanged(position);
            // position is captured at tap time, and both callbacks redraw that same index.
            HttpHelper.get(activity, meme.getUrl(activity, meme.isMeme()), null, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Toast.makeText(activity, R.string.download_failure, Toast.LENGTH_SHORT).show();
                    // Resetting to not-downloaded lets a later tap try again.
                    meme.setDownloadType(Meme.TYPE_NOT_DOWNLOAD);
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // From now on a tap on this item goes to MakeMemeFragment instead of
                    // downloading.
                    meme.setDownloadType(Meme.TYPE_DOWNLOADED);
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }

    /** The grid holds no title items. */
    @Override
    public void onTitleClick(boolean isMeme, int position) {
    }
}
