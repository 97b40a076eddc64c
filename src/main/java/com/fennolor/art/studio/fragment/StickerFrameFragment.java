/*
 * Builds a tabbed sticker picker in which each tab is a StickerGalleryFragment page. Tabs come
 * first from qualifying folders under the app's "/s/" directory, then from the id tables of
 * FrameHelper and ThemeStickerSource. loadFrames fills the page list, the parallel items list and
 * the adapter, and setupPager attaches that adapter to the pager and the tab strip. Each gallery
 * loads its content from its own arguments when created, and pages listed in pendingPages reload
 * from items the next time they are selected. reload must run after onCreateView, which creates
 * pendingPages.
 */
package com.fennolor.art.studio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.eraser.BrushSettings;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.eraser.ThemeStickerSource;
import com.fennolor.art.studio.frames.FrameHelper;
import com.fennolor.art.studio.model.Choice;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerFrameFragment extends Fragment {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Index of the page whose title matched the selection during loadFrames. It is not reset
     * between loads.
     */
    private int initialPage = -1;
    private int itemCounter = 0;
    /**
     * One entry per page, in page order: a folder path for folder tabs or an id array for sticker
     * tabs, so items.get(i) describes page i.
     */
    private List<Choice> items;
    private int selectedStickerPos;
    private String selectedItemName;
    /**
     * Last page passed through onPageChanged; reload returns the pager to it.
     */
    int selectedPosition;
    /**
     * Indices of pages whose gallery must reload from items when next selected; each index is
     * removed once handled.
     */
    private List<Integer> pendingPages;

    /**
     * Rebuilds the tabs, keeping the current tab's title as the selection. After the next layout
     * pass it marks every page pending, returns to the last selected page and restores the tab
     * strip's scroll offset.
     */
    public void reload() {

        int current = viewPager.getCurrentItem();
        String title = pagerAdapter.getPageTitle(current).toString();
        loadFrames(title);

        // Taken before setupPager rebinds the tab strip.
        final int scrollY = tabLayout.getScrollY();
        final int scrollX = tabLayout.getScrollX();
        ViewTreeObserver observer = tabLayout.getViewTreeObserver();
        // Runs on the next layout pass, after the adapter set by setupPager below is laid out. It
        // unregisters itself first so later layouts do not repeat it.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Every page is marked so that each gallery reloads its list from the rebuilt
                // items when it is next shown.
                for (int i=0; i<pagerAdapter.getCount(); i++) {
                    if (!pendingPages.contains(i)) {
                        pendingPages.add(i);
                    }
                }
                // If the pager already shows that page, no page-selected event follows, so
                // onPageChanged is called directly; otherwise the jump fires it through the
                // listener. Example: with selectedPosition 3 and the pager on page 3, page 3
                // reloads now, while pages 0 to 2 and 4 on wait until they are selected.
                if (viewPager.getCurrentItem() == selectedPosition) {
                    onPageChanged(selectedPosition);

                } else {
                    viewPager.setCurrentItem(selectedPosition, false);
                }

                tabLayout.scrollTo(scrollX, scrollY);

            }
        });

        setupPager();
    }

    /**
     * Switches to the first tab whose title equals frameName; null, empty or unmatched names leave
     * the pager as it is. Folder tab titles already have "%20" turned into spaces.
     */
    public void selectFrame(String frameName) {
        if (frameName == null || frameName.equals("")) return;
        for (int i=0; i<pagerAdapter.getCount(); i++) {
            String title = pagerAdapter.getPageTitle(i).toString();
            if (frameName.equals(title)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_frame, container, false);
        tabLayout = view.findViewById(R.id.stl_fragment_sticker_frame);
        viewPager = view.findViewById(R.id.vpg_fragment_sticker_frame);

        String selection = null;

        if (getArguments() != null) {
            // selectedSticker names the tab to open, selectedStickerPos is the item index used by
            // id tabs, and name is the file looked up in folder tabs.
            selection = getArguments().getString("selectedSticker", null);
            selectedStickerPos = getArguments().getInt("selectedStickerPos", -1);
            selectedItemName = getArguments().getString("name", null);
        }

        pendingPages = new ArrayList<>();
        loadFrames(selection);

        setupPager();
        return view;
    }

    /**
     * Rebuilds pages, items and the adapter from scratch. itemCounter restarts at 0, so each
     * page's "id" argument equals its index in both pages and items.
     */
    private void loadFrames(String selection) {
        FragmentPagerItems pages = new FragmentPagerItems(getActivity());
        items = new ArrayList<>();
        itemCounter = 0;
        File stickersFolder = MediaUtils.getAppDir(getActivity(), "/s/", "");
        List<String> dirs = new ArrayList<>();
        File[] directories = stickersFolder.listFiles();

        // listFiles returns null if the folder is missing or unreadable; no folder tabs then.
        for (int i=0; directories != null && i<directories.length; i++) {
            // A folder named "Troll" needs at least one entry; other folders must pass
            // isAllowedFolder and hold at least two entries.
            if (directories[i].isDirectory() && directories[i].getName().equals("Troll") && directories[i].listFiles().length > 0) {
                addFrameTab(dirs, directories[i], pages, selection);
            }
            else if (directories[i].isDirectory() && isAllowedFolder(directories[i].getName()) && directories[i].listFiles().length > 1) {
                // Folders for which MediaUtils.containsNoImages returns false get no tab; the
                // folder and a sibling file at its path plus ".dat" are deleted.
                if (MediaUtils.containsNoImages(directories[i])) {
                    addFrameTab(dirs, directories[i], pages, selection);
                }
                else {
                    MediaUtils.deleteRecursive(directories[i].getAbsolutePath());
                    File file = new File (directories[i].getAbsolutePath() + ".dat");
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        addStickerTabs(FrameHelper.buildStickerIdTable(), FrameHelper.loadFrameTabs(getActivity()), pages, selection);
        addStickerTabs(ThemeStickerSource.getThemeStickerIds(), ThemeStickerSource.getThemeTabs(getActivity()), pages, selection);

        // Built with the child fragment manager, so page fragments go with this fragment.
        pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages);

    }

    private void addFrameTab(List<String> titles, File folder, FragmentPagerItems pages, String selection) {
        titles.add(folder.getName());
        Bundler args = new Bundler();
        args.putString("path", folder.getAbsolutePath());
        items.add(new Choice(folder.getAbsolutePath()));
        args.putInt("id", itemCounter);

        // A folder "Love%20Hearts" gets the title "Love Hearts", and the selection is compared
        // with this decoded title.
        String title = folder.getName().replaceAll("%20", " ");
        args.putString("title", title);
        pages.add(FragmentPagerItem.of(title, StickerGalleryFragment.class, args.get()));
        if (selection != null && selection.equals(title)) {
            initialPage = itemCounter;
            if (!TextUtils.isEmpty(selectedItemName)) {
                // Preselects selectedItemName by its index in the sorted folder listing, e.g.
                // "b.png" among {"c.png","a.png","b.png"} gives click_item 1.
                String[] fileNames = folder.list();
                Arrays.sort(fileNames);
                for (int j=0; j<fileNames.length; j++) {
                    if (fileNames[j].equals(selectedItemName)) {
                        args.putInt("click_item", j);
                        break;
                    }
                }
            }
        }
        itemCounter++;
    }

    /**
     * With no settings or image list, every folder is allowed; otherwise the name must equal the
     * thumbUrl of a settings image.
     */
    private boolean isAllowedFolder(String folderName) {
        if (AppConfig.settings != null && AppConfig.settings.getImages() != null) {
            for (StickerInfo info: AppConfig.settings.getImages()) {
                if (info.getThumbUrl().equals(folderName)) return true;
            }
            return false;
        }
        return true;
    }


    /**
     * choices and choiceNames are read by the same index, so choiceNames needs at least as many
     * entries; a null table adds no tabs.
     */
    private void addStickerTabs(int[][] choices, BrushSettings[] choiceNames, FragmentPagerItems pages, String selection) {
        if (choices == null) return;
        for (int i=0; i< choices.length; i++) {
            Bundler args = new Bundler();
            args.putIntArray("sticker_list", choices[i]);
            items.add(new Choice(choices[i]));
            args.putInt("id", itemCounter);
            if (selection != null && selection.equals(choiceNames[i].name)) {
                initialPage = itemCounter;
                args.putInt("click_item", selectedStickerPos);
            }
            // Enabled entries get the dark-theme background colour, which the gallery applies to
            // its root view.
            if (choiceNames[i].isEnabled()) {
                args.putInt("bg_color", ContextCompat.getColor(getActivity(), R.color.sticker_background_dark_theme));
            }
            pages.add(FragmentPagerItem.of(choiceNames[i].name, StickerGalleryFragment.class, args.get()));
            itemCounter++;
        }
    }

    private void setupPager() {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // Page 0 is the pager's default, so only a later match needs a jump.
        if (initialPage > 0) {
            viewPager.setCurrentItem(initialPage);
        }

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
    }

    /**
     * A pending page's gallery reloads from items: from the codes when the Choice has no text,
     * otherwise from the folder path. It then pushes the new list to its adapter. The pending mark
     * is cleared even when the fragment is not created yet.
     */
    private void onPageChanged(int position) {
        if (pendingPages.contains(position)) {
            pendingPages.remove(Integer.valueOf(position));
            StickerGalleryFragment fragment = (StickerGalleryFragment) pagerAdapter.getPage(position);
            if (fragment != null) {
                Choice choice = items.get(position);
                if (choice.getText() == null || choice.getText().equals("")) {
                    fragment.loadFromIds(choice.getCodes());
                } else {
                    fragment.loadFromDirectory(choice.getText(), "");
                }
                fragment.refresh();
            }
        }
        selectedPosition = position;
    }

    public void release() {

    }

    /**
     * Null when that page's fragment does not exist or the item is not currently laid out.
     */
    public View getItemView(int page, int position) {
        StickerGalleryFragment fragment = (StickerGalleryFragment) pagerAdapter.getPage(page);
        if (fragment != null) {
            return fragment.getItemView(position);
        }
        return null;
    }
}
