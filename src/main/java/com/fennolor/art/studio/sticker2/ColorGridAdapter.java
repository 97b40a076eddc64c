/*
 * Supplies colour swatches for a grid. Position 0 stores the colour passed in but is drawn as a
 * "none" image; later positions hold a generated hue ramp followed by greys. getItem and
 * getColorAt both return the stored colour. getView reuses or creates square ImageViews whose side
 * comes from a dimension resource.
 */
package com.fennolor.art.studio.sticker2;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cas.man.suit.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

public class ColorGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Index 0 is the start colour; indices from 1 on are the generated palette.
     */
    private List<Integer> colors = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getColorAt(position);
    }

    public ColorGridAdapter(Context context, int startColor) {
        this.context = context;
        colors.add(startColor);
        // Read once here; every new cell is a columnWidth by columnWidth square.
        columnWidth = (int) context.getResources().getDimension(R.dimen.colorGridColumnWidth);
        // generate some colors for the gridview
        for (int i = 0; i <= 255; i += 16) {
            colors.add(Color.rgb(255, i, 0));
        }
        for (int i = 255; i >= 0; i -= 16) {
            colors.add(Color.rgb(i, 255, 0));
        }
        for (int i = 0; i <= 255; i += 16) {
            colors.add(Color.rgb(0, 255, i));
        }
        for (int i = 255; i >= 0; i -= 16) {
            colors.add(Color.rgb(0, i, 255));
        }
        for (int i = 0; i <= 255; i += 16) {
            colors.add(Color.rgb(i, 0, 255));
        }
        for (int i = 255; i >= 0; i -= 16) {
            colors.add(Color.rgb(255, 0, i));
        }

        // 24 greys from 255 down to 2 in steps of 11, bringing the list to 1 + 96 + 24 = 121
        // entries.
        for (int i = 255; i >= 0; i -= 11) {
            colors.add(Color.rgb(i, i, i));
        }
    }

    int columnWidth;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        } else {
            imageView = (ImageView) convertView;
        }

        // Position 0 ignores its stored colour; other positions clear the image and show the
        // swatch as the background colour.
        if (position == 0) {
            imageView.setImageResource(R.drawable.color_none);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        } else {
            imageView.setImageResource(R.color.transparent);
            imageView.setBackgroundColor(colors.get(position));
        }

        // Recycled views get their id overwritten with the new position.
        imageView.setId(position);
        return imageView;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    public Integer getColorAt(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart; use the position instead.
        return 0;
    }
}
