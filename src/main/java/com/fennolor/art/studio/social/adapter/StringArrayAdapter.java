/*
 * Wraps an ArrayAdapter over strings, hiding the list's final entry from the widget and handing
 * items back as String.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class StringArrayAdapter extends ArrayAdapter {
    @Override
    public Object getItem(int position) {
        // Delegates to getStringItem, which casts the stored object to String.
        return getStringItem(position);
    }

    public StringArrayAdapter(Context context, int resource, List<String> list){
        super(context,resource,list);
    }

    // The last entry of the list is not shown
    @Override
    public int getCount() {
        // With 3 strings the count is 2, so positions 0 and 1 are shown and the entry at 2 is
        // never requested.
        return super.getCount()-1;
    }

    public String getStringItem(int position){
        return (String) super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
