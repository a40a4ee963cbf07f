/*
 * Feeds a RecyclerView from a flat list of ListItemWrapper rows, where each row's itemType picks a
 * head, achievement, placeholder or not-reached divider view. setData swaps in a new row list
 * together with a status pair, and onBindViewHolder passes each row's data to its holder. Tapping
 * an achievement row opens a DetailDialog for it, and the dialog field keeps a second one from
 * opening while one is showing.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.tds.achievement.TapAchievementBean;
import com.tds.common.utils.NavigationBarUtil;

import java.util.ArrayList;
import java.util.List;

class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list: setData copies rows into it, so later changes to the caller's list
     * do not show up here.
     */
    private List<ListItemWrapper> beanList = new ArrayList<>();
    private boolean isLandscape;
    /**
     * The last dialog opened, kept only to refuse a new one while it is still showing.
     */
    private DetailDialog dialog;
    /**
     * Stored by setData and read when a row is tapped, so the dialog gets the latest status rather
     * than the one present when the row was bound.
     */
    private Pair<String, String> status;

    public ListAdapter(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end report BEAN_TYPE_NONE instead of throwing.
        if (beanList != null && position < beanList.size()) {
            return beanList.get(position).itemType;
        } else {
            return ListItemWrapper.BEAN_TYPE_NONE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The divider type has no case here, so divider rows get no data when bound.
        switch (getItemViewType(position)) {
            case ListItemWrapper.BEAN_TYPE_HEAD:
                ((ListHeadViewHolder) holder).setData(beanList.get(position));
                break;
            case ListItemWrapper.BEAN_TYPE_PLACE_HOLDER:
                ((ListEmptyViewHolder) holder).setData(beanList.get(position).itemPosition);
                break;
            case ListItemWrapper.BEAN_TYPE_ACHIEVEMENT:
                TapAchievementBean  source= beanList.get(position).achievement;
                ((ListItemViewHolder) holder).setAchievementBean(source,beanList.get(position).itemPosition);
                // A fresh listener is set on every bind because holders are recycled; it captures
                // this bind's bean, so a tap opens the row that is currently shown.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(dialog!=null&&dialog.isShowing()){
                            return;
                        }
                        // Casts the item view's context to Activity, so the list must be inflated
                        // with an Activity context.
                        dialog = new DetailDialog((Activity) holder.itemView.getContext(), source, status);
                        // The three navigation-bar helpers are called in this order around show():
                        // the first before showing, hide after it, and clear last.
                        NavigationBarUtil.focusNotAle(dialog.getWindow());
                        dialog.show();
                        NavigationBarUtil.hideNavigationBar(dialog.getWindow());
                        NavigationBarUtil.clearFocusNotAle(dialog.getWindow());
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ListItemWrapper.BEAN_TYPE_HEAD:
                View head = new ListHeadView(parent.getContext(), isLandscape);
                return new ListHeadViewHolder(head);
            case ListItemWrapper.BEAN_TYPE_ACHIEVEMENT:
                View content = new ListItemView(parent.getContext(), isLandscape);
                return new ListItemViewHolder(content);
            case ListItemWrapper.BEAN_TYPE_PLACE_HOLDER:
                View placeholder = new ListPlaceHolderView(parent.getContext(), isLandscape);
                return new ListEmptyViewHolder(placeholder);
            case ListItemWrapper.BEAN_TYPE_NOT_REACH_DIVIDER:
                View reached = new ListNotReachView(parent.getContext(), isLandscape);
                return new ListEmptyViewHolder(reached);
        }
        return null;
    }


    static class ListHeadViewHolder extends RecyclerView.ViewHolder {
        public ListHeadViewHolder(View itemView) {
            super(itemView);
        }

        public void setData(ListItemWrapper data) {
            ((ListHeadView) itemView).updateText(data.reachNum, data.allNum, data.hasReachedRecord);
        }
    }

    static class ListEmptyViewHolder extends RecyclerView.ViewHolder {
        public ListEmptyViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Only placeholder views take a position; the same holder type also wraps the divider
         * view, for which this does nothing.
         */
        public void setData(int position) {
            if (itemView instanceof ListPlaceHolderView) {
                ((ListPlaceHolderView) itemView).setPosition(position);
            }
        }
    }

    static class ListItemViewHolder extends RecyclerView.ViewHolder {
        public ListItemViewHolder(View itemView) {
            super(itemView);
        }

        public void setAchievementBean(TapAchievementBean ach,int position) {
            ((ListItemView) itemView).setSourceBean(ach,position);
        }

    }

    public void setData(List<ListItemWrapper> data,Pair<String, String> status) {
        this.status = status;
        // Clears before copying and then notifies the whole data set, so every visible row is
        // rebound from the new list.
        beanList.clear();
        beanList.addAll(data);
        notifyDataSetChanged();
    }

}
