/*
 * Shows a shop as tabs of StickerFramePagerFragment pages that all get the frame and sticker lists
 * passed through newInstance. The tabs are "All" (type 0), "New" (type 2), one per online type
 * (type 3) and "Downloaded" (type 1), last. The header text depends on frame or sticker mode, and
 * an ad banner shows unless the device is verified. currentPage follows tab selection and is the
 * page that preview and item refresh act on. Pending pages refresh their adapter once on their
 * next selection, while the Downloaded page reapplies its filter on every selection.
 */
package com.fennolor.art.studio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.ads.AdKeys;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.data.AppPreferences;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.List;

public class StickerShopFragment extends Fragment {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerItemAdapter pagerAdapter;
    private ShopCallback listener;
    /**
     * Selected tab index, kept by onPageSelected; it starts at 0, the pager's first page.
     */
    private int currentPage = 0;
    private boolean isFrameShop;
    private ArrayList<StickerInfo> frameList;
    private ArrayList<StickerInfo> stickerList;
    /**
     * Indices of tabs that refresh their adapter on their next selection; created in setupTabs.
     */
    private List<Integer> pendingPages;
    private AdManager adManager = new AdManager();

    /**
     * onCreateView reads these arguments unconditionally, so instances should come from here.
     */
    public static StickerShopFragment newInstance(boolean isFrame, ArrayList<StickerInfo> frameList, ArrayList<StickerInfo> stickerList, ArrayList<String> typeList) {
        StickerShopFragment fragment = new StickerShopFragment();
        Bundle args = new Bundle();
        args.putBoolean("shop_type", isFrame);
        args.putParcelableArrayList("frame_list", frameList);
        args.putParcelableArrayList("sticker_list", stickerList);
        args.putStringArrayList("type_list", typeList);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_shop, container, false);
        tabLayout = view.findViewById(R.id.stl_fragment_sticker_shop);
        viewPager = view.findViewById(R.id.vpg_fragment_sticker_shop);
        isFrameShop = getArguments().getBoolean("shop_type");
        TextView header = view.findViewById(R.id.txt_fragment_shop_header);
        if (isFrameShop) {
            header.setText(getString(R.string.frame_shop_header));
        }
        else {
            header.setText(getString(R.string.sticker_shop_header));
        }

        frameList = getArguments().getParcelableArrayList("frame_list");
        stickerList = getArguments().getParcelableArrayList("sticker_list");
        ArrayList<String> typeList = getArguments().getStringArrayList("type_list");

        ImageButton backButton = view.findViewById(R.id.imb_shop_fragment_header_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // setupTabs builds the adapter that setupPager then attaches, so their order matters.
        setupTabs(isFrameShop, typeList);
        setupPager();

        LinearLayout adLayout = view.findViewById(R.id.ll_shop_a);
        // When shown, the banner is released in onDestroyView through adManager.destroy.
        if (AppPreferences.isDeviceVerified(getActivity())) {
            adLayout.setVisibility(View.GONE);
        }
        else {
            adManager.showBanner(getActivity(), adLayout, 1, AdKeys.getNativeKey(getActivity()));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (adManager != null) {
            adManager.destroy();
        }
        super.onDestroyView();
    }

    public void previewItem(int position) {
        openPreview(position);
    }

    /**
     * Marks every page except the last, the Downloaded tab, for refresh on next selection; the
     * packThumb argument is not used. Does nothing before the pager exists.
     */
    public void markPagesPending(String packThumb) {
        if (pagerAdapter == null) return;
        // With two online types there are five tabs, so indices 0 to 3 are marked and 4,
        // Downloaded, is not.
        for (int i=0; i<pagerAdapter.getCount()-1; i++) {
            if (!pendingPages.contains(i)) {
                pendingPages.add(i);
            }
        }
    }

    /**
     * Does nothing before the pager exists or when the selected page's fragment has not been
     * created.
     */
    public void refreshCurrentPageItem(int position) {
        if (pagerAdapter != null) {
            StickerFramePagerFragment currentFragment = (StickerFramePagerFragment) pagerAdapter.getPage(currentPage);
            if (currentFragment != null) {
                currentFragment.refreshItem(position);
            }
        }
    }

    /**
     * Opens the preview in R.id.fml_preview_thumb_fragment on the selected page's items, starting
     * at pos.
     */
    private void openPreview(int pos) {
        if (pagerAdapter != null) {
            StickerFramePagerFragment currentFragment = (StickerFramePagerFragment) pagerAdapter.getPage(currentPage);
            if (currentFragment != null) {
                FragmentNavigator.showPreviewThumbnailFragment(getActivity(), R.id.fml_preview_thumb_fragment, currentFragment.getItems(), pos, isFrameShop);
            }
        }
    }

    public void setListener(ShopCallback listener) {
        this.listener = listener;
    }

    private void setupTabs(boolean isFrame, ArrayList<String> typeList) {
        pendingPages = new ArrayList<>();
        FragmentPagerItems pages = new FragmentPagerItems(getActivity());

        Bundler allArgs = new Bundler();
        // The type value selects what a page shows: 0 All, 2 New, 3 with online_type for a
        // category, 1 Downloaded.
        allArgs.putInt("type", 0);
        allArgs.putBoolean("is_frame", isFrame);
        allArgs.putParcelableArrayList("frame_list", frameList);
        allArgs.putParcelableArrayList("sticker_list", stickerList);
        pages.add(FragmentPagerItem.of("All ", StickerFramePagerFragment.class, allArgs.get()));

        Bundler newArgs = new Bundler();
        newArgs.putInt("type", 2);
        newArgs.putBoolean("is_frame", isFrame);
        newArgs.putParcelableArrayList("frame_list", frameList);
        newArgs.putParcelableArrayList("sticker_list", stickerList);
        pages.add(FragmentPagerItem.of("New ", StickerFramePagerFragment.class, newArgs.get()));

        // Without settings, the user gets an error toast, the listener is told the shop closed and
        // the activity finishes; pagerAdapter is not built on this path.
        if (AppConfig.settings == null) {
            Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
            if (listener != null) listener.onClosed();
            getActivity().finish();
            return;
        }


        // One tab per type name, titled with the name, in typeList order.
        for (String type: typeList) {
            Bundler typeArgs = new Bundler();
            typeArgs.putInt("type", 3);
            typeArgs.putString("online_type", type);
            typeArgs.putBoolean("is_frame", isFrame);
            typeArgs.putParcelableArrayList("frame_list", frameList);
            typeArgs.putParcelableArrayList("sticker_list", stickerList);
            pages.add(FragmentPagerItem.of(type, StickerFramePagerFragment.class, typeArgs.get()));
        }

        Bundler downloadedArgs = new Bundler();
        downloadedArgs.putInt("type", 1);
        downloadedArgs.putBoolean("is_frame", isFrame);
        downloadedArgs.putParcelableArrayList("frame_list", frameList);
        downloadedArgs.putParcelableArrayList("sticker_list", stickerList);
        pages.add(FragmentPagerItem.of("Downloaded ", StickerFramePagerFragment.class, downloadedArgs.get()));

        pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages);
    }

    private void setupPager() {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Set before the null check, so currentPage follows the selection even when the
                // page fragment does not exist yet.
                currentPage = position;
                StickerFramePagerFragment fragment = (StickerFramePagerFragment) pagerAdapter.getPage(currentPage);
                if (fragment == null) return;
                // The Downloaded page refilters on every visit. Other pages refresh only when
                // pending, and the mark is cleared so later visits skip the refresh.
                if (fragment.getType() == 1) {
                    fragment.applyFilter();
                } else {
                    if (pendingPages.contains(position)) {
                        pendingPages.remove(Integer.valueOf(position));
                        fragment.refreshAdapter();
                    }
                }
            }
        });
    }

    /**
     * Returns true when handled: a visible preview is dismissed first, otherwise the listener is
     * told to close. Returns false when neither applies.
     */
    public boolean onBackPressed() {
        ThumbnailPreviewFragment fragment = FragmentNavigator.getPreviewThumbnailFragment(getActivity());
        if (fragment != null && fragment.isVisible()) {
            fragment.dismissPreview();
            return true;
        }
        if (listener != null) {
            listener.onClosed();
            return true;
        }
        return false;
    }

    public interface ShopCallback {
        void onClosed();
    }
}
