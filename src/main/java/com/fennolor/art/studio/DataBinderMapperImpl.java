/*
 * Resolves Android data-binding objects for four layouts. A view's layout resource id is first
 * mapped through layoutIds to a local index, then the view's tag string is checked before the
 * matching binding class is built. getLayoutId runs the other way, from tag string to resource id,
 * through InnerLayoutIdLookup. collectDependencies hands the framework the library's own mapper so
 * its bindings are also found. Unknown layouts give null or 0 rather than an error.
 */
package com.fennolor.art.studio;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.databinding.LeaderBoardBindingImpl;
import com.fennolor.art.studio.databinding.StickerFrameBindingImpl;
import com.fennolor.art.studio.databinding.SocialItemBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps each layout resource id to a local index 1 to 4 for the switch in getDataBinder;
   * SparseIntArray.get returns 0 for any id not put here.
   */
  final private static SparseIntArray layoutIds = new SparseIntArray(4);
     static {
    layoutIds.put(R.layout.fragment_leader_board_type, 1);
    layoutIds.put(R.layout.fragment_social_notification, 2);
    layoutIds.put(R.layout.fragment_sticker_frame_pager, 3);
    layoutIds.put(R.layout.item_social, 4);
  }

    @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout not in the table this is 0, so the method skips straight to returning null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view from a known layout without a tag is an error, since the tag decides which binding
      // gets built.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must be exactly the layout path with the _0 suffix; any other tag for this
          // layout throws instead of falling through to null.
          if ("layout/fragment_leader_board_type_0".equals(tag)) {
            return new LeaderBoardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_leader_board_type is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/fragment_social_notification_0".equals(tag)) {
            return new com.fennolor.art.studio.databinding.NotificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_social_notification is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/fragment_sticker_frame_pager_0".equals(tag)) {
            return new StickerFrameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sticker_frame_pager is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/item_social_0".equals(tag)) {
            return new SocialItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_social is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

    @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Apart from the null-tag check, no binding is built from a view array, so every path through
    // this method ends in null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only BR id 0 is registered, as "_all"; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Keys are the same tag strings getDataBinder checks, so each of the four tags maps back to
    // its R.layout id; an unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class InnerBrLookup {
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/fragment_leader_board_type_0", R.layout.fragment_leader_board_type);
      sKeys.put("layout/fragment_social_notification_0", R.layout.fragment_social_notification);
      sKeys.put("layout/fragment_sticker_frame_pager_0", R.layout.fragment_sticker_frame_pager);
      sKeys.put("layout/item_social_0", R.layout.item_social);
    }
  }

    @Override
   public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The library mapper is listed so bindings it knows are resolved alongside this module's.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
