/*
 * Shows hash-tag categories as image tiles with a title and a selection marker, loading each image
 * through Picasso with rounded corners. setCategories replaces the list and refreshes it.
 * setSelectedPosition keeps at most one category flagged, and onBindViewHolder shows the marker
 * from that flag. A tap only reports the category and position to the listener, so the marker
 * moves only when setSelectedPosition is called.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.social.model.HashTagCategory;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class HashTagCategoryAdapter extends RecyclerView.Adapter<HashTagCategoryAdapter.HashTagCategoryViewHolder>{
    private Context context;
    private List<HashTagCategory> categories;
    private HashTagCategoryListener listener;
    /**
     * Corner radius in pixels, read once from a dimension; the int cast drops the fraction, so
     * 12.75 px becomes 12.
     */
    private final int radius;
    public HashTagCategoryAdapter(Context context){
        this.context = context;
        radius = (int)context.getResources().getDimension(R.dimen.radius_item_main_list);
    }

    public void setListener(HashTagCategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public HashTagCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hash_tag_feed_category,parent,false);
        return new HashTagCategoryViewHolder(view);
    }

    public void setCategories(List<HashTagCategory> categories){
        // A null list is ignored, which keeps the previous categories and skips the refresh.
        if(categories!=null){
            this.categories = categories;
            notifyDataSetChanged();
        }
    }
    /**
     * Clears every flag and then sets one, so at most one category is selected. Every row is
     * redrawn because the old selection could be anywhere. An out-of-range position throws after
     * the flags are already cleared.
     */
    public void setSelectedPosition(int position){
        for (HashTagCategory category : categories){
            category.setSelected(false);
        }
        categories.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(HashTagCategoryViewHolder holder, final int position) {
        final HashTagCategory category = categories.get(position);
        RequestCreator requestCreator = Picasso.with(context).load(category.imageUrl);
        if(requestCreator!=null){
            // Tagging loads with the context lets Picasso pause or cancel all loads for this
            // context through that tag.
            requestCreator.tag(context);
            requestCreator.placeholder(R.drawable.place_holder_item_even).error(R.drawable.place_holder_item_even);
            // Rounds the corners by radius with a zero margin before the image reaches the view.
            requestCreator.transform(new RoundedCornersTransformation(radius, 0));
            // centerCrop after fit() scales the image to fill the view and crops the overflow.
            requestCreator.fit().centerCrop();
            requestCreator.into(holder.backgroundImage);
        }
        holder.titleText.setText(category.name);
        // Both branches set visibility, so a recycled tile never keeps another category's marker.
        if(category.isItemSelected()){
            holder.selectedView.setVisibility(View.VISIBLE);
        }else {
            holder.selectedView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onCategorySelected(category, position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws until a non-null list has been set.
        return categories.size();
    }

    public static class HashTagCategoryViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        ImageView backgroundImage;
        View selectedView;
        public HashTagCategoryViewHolder(View view){
            super(view);
            titleText = view.findViewById(R.id.txt_item_hash_tag_category_title);
            backgroundImage = view.findViewById(R.id.imv_item_hash_tag_category_bg);
            selectedView = view.findViewById(R.id.vie_item_hash_tag_category_selected);
        }
    }
    public interface HashTagCategoryListener{
        void onCategorySelected(HashTagCategory category, int position);
    }
}
