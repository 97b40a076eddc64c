/*
 * Draws leaderboard tabs as a segmented row of buttons. The first tab gets a left-rounded
 * background, the last a right-rounded one and the middle tabs a bordered one, each in a pressed
 * or plain form chosen by the tab's selected flag. setSelectedPosition moves the single selected
 * flag and redraws every tab. A tap only reports its position, so the selection changes only when
 * setSelectedPosition is called.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.social.model.LeaderBoardTab;

import java.util.List;

public class LeaderBoardTabAdapter extends RecyclerView.Adapter<LeaderBoardTabAdapter.LeaderBoardTabViewHolder> {
    private Context context;
    private List<LeaderBoardTab> tabs;
    private LeaderBoardTabListener listener;
    public LeaderBoardTabAdapter(Context context, List<LeaderBoardTab> tabs){
        this.context = context;
        // Kept by reference, so setSelectedPosition changes the flags on the caller's own tab
        // objects.
        this.tabs = tabs;
    }

    public void setListener(LeaderBoardTabListener listener) {
        this.listener = listener;
    }

    @Override
    public LeaderBoardTabAdapter.LeaderBoardTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_social_leader_board_title,parent,false);
        return new LeaderBoardTabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LeaderBoardTabViewHolder holder, final int position) {
        final LeaderBoardTab tab = tabs.get(position);
        if(tab!=null){
            // The first and last tabs use rounded backgrounds
            if(position ==0){
                // A selected tab gets white text on the pressed drawable, and an unselected one
                // gets color_main text on the plain drawable.
                if(tab.isSelectedTab()){
                    holder.tabButton.setBackgroundResource(R.drawable.btn_background_radius_left_pressed);
                    holder.tabButton.setTextColor(Color.WHITE);
                }else {
                    holder.tabButton.setBackgroundResource(R.drawable.btn_background_radius_left);
                    holder.tabButton.setTextColor(ContextCompat.getColor(context,R.color.color_main));
                }
            }else if(position ==getItemCount()-1){
                if(tab.isSelectedTab()){
                    holder.tabButton.setBackgroundResource(R.drawable.btn_background_radius_right_pressed);
                    holder.tabButton.setTextColor(Color.WHITE);
                }else {
                    holder.tabButton.setBackgroundResource(R.drawable.btn_background_radius_right);
                    holder.tabButton.setTextColor(ContextCompat.getColor(context,R.color.color_main));
                }
            }else {
                if(tab.isSelectedTab()){
                    // A selected middle tab gets a solid color_main fill instead of a pressed
                    // drawable.
                    holder.tabButton.setBackgroundColor(ContextCompat.getColor(context,R.color.color_main));
                    holder.tabButton.setTextColor(Color.WHITE);
                }else {
                    holder.tabButton.setBackgroundResource(R.drawable.btn_background_border);
                    holder.tabButton.setTextColor(ContextCompat.getColor(context,R.color.color_main));
                }
            }

            holder.tabButton.setText(tab.header);
            holder.tabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // Only the position is reported, not the tab.
                        listener.onTabClicked(position);
                    }
                }
            });
        }
    }
    /**
     * Clears every flag, then sets one. All tabs are redrawn because each style depends on both
     * position and selection. An out-of-range position throws after the flags are already cleared.
     */
    public void setSelectedPosition(int position){
        for(LeaderBoardTab tab: tabs){
            tab.setSelected(false);
        }
        tabs.get(position).setSelected(true);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return tabs.size();
    }
    public class LeaderBoardTabViewHolder extends RecyclerView.ViewHolder{
        private Button tabButton;
        public LeaderBoardTabViewHolder(View view){
            super(view);
            tabButton = view.findViewById(R.id.btn_item_leader_board_tab);
        }
    }
    public interface LeaderBoardTabListener{
        void onTabClicked(int position);
    }
}
