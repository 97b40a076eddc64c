/*
 * Shows a list of fonts loaded from asset paths. The constructor loads each name through FontCache
 * and keeps only those that loaded. getView inflates or reuses a row and sets the typeface for its
 * position. getCount counts the loaded typefaces, not the ArrayAdapter's own item list, which is
 * never filled.
 */
package com.fennolor.art.studio.sticker2;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import java.util.ArrayList;

public class FontAdapter extends ArrayAdapter<ClipData.Item> {

    ArrayList<Typeface> typefaceList = new ArrayList<>();
    int textResId;
    Context context;

    public FontAdapter(Context context, int resId, String[] fontlist) {
        super(context, resId);
        this.textResId = resId;
        this.context = context;
        for (String fontName : fontlist) {
            Typeface typeface = FontCache.getTypeface(context, fontName);
            // Names that fail to load are dropped, so position N is the Nth font that loaded, not
            // the Nth name passed in.
            if (typeface != null) {
                typefaceList.add(typeface);
            }

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_row_text_sticker, parent, false);
        }
        // Only the typeface is set; the row's text comes from the inflated layout.
        TextView tv = v.findViewById(R.id.item_text);
        tv.setTypeface(typefaceList.get(position));
        return v;
    }

    @Override
    public int getCount() {
        return typefaceList.size();
    }
}
