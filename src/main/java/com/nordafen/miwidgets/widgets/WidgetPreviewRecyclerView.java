/*
 * Shows WidgetHolders in a RecyclerView, each attached to its own FrameLayout item. The adapter
 * keeps each listener's holders apart and rebuilds the flat item list from them, so reloading one
 * listener swaps only its holders. Holders are detached when replaced, cleared, rebound or
 * recycled. Callers choose, through the notify arguments, when the adapter is notified.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of live widget previews. The items come from WidgetListeners; loading a listener again
 * replaces the items it gave before.
 */
public class WidgetPreviewRecyclerView extends RecyclerView {
    public interface ItemClickListener {
        void onItemClick(View view, int position, WidgetHolder widget);
    }

    private ItemClickListener itemClickListener;
    /**
     * Each item reads this when a touch arrives, so a change also applies to items already shown.
     */
    private boolean interactive = true;

    public WidgetPreviewRecyclerView(Context context) {
        super(context);
        setAdapter(new Adapter());
    }

    public WidgetPreviewRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new Adapter());
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /** While not interactive, a touch on a preview goes to the item, not into the preview. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** Adds the items of listener, replacing those it gave before. */
    public void addItem(WidgetHolder.WidgetListener listener, boolean notify) {
        ((Adapter) getAdapter()).load(listener);
        // Without notify, the adapter's items have changed already, so the caller must notify it
        // before the list is laid out again.
        if (notify) getAdapter().notifyDataSetChanged();
    }

    /** Shows the items of listener alone. */
    public void loadWidgets(WidgetHolder.WidgetListener listener, boolean notify) {
        // release skips its notify here so that addItem can notify once for both steps.
        release(false);
        addItem(listener, notify);
    }

    public boolean scrollToItem(int position) {
        // A negative position, such as -1 from a failed search, is refused with false.
        if (position < 0) return false;
        scrollToPosition(position);
        return true;
    }

    /** Detaches every preview and empties the list. */
    public void release(boolean notify) {
        ((Adapter) getAdapter()).clear();
        if (notify) getAdapter().notifyDataSetChanged();
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        WidgetHolder widget;

        ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class Adapter extends RecyclerView.Adapter<ItemViewHolder> {
        /**
         * The LinkedHashMap keeps listeners in the order of their first load. A put on a known
         * listener keeps its slot, so reloaded holders stay where the old ones were.
         */
        private final Map<WidgetHolder.WidgetListener, List<WidgetHolder>> sources = new LinkedHashMap<>();
        private final List<WidgetHolder> items = new ArrayList<>();

        public List<WidgetHolder> getItems() {
            return items;
        }

        void load(WidgetHolder.WidgetListener listener) {
            List<WidgetHolder> loaded = new ArrayList<>();
            // The listener fills a fresh list, so the holders it gave before stay untouched until
            // they are detached below.
            listener.onLoaded(getContext(), loaded);
            List<WidgetHolder> previous = sources.put(listener, loaded);
            if (previous != null) {
                for (WidgetHolder holder : previous) holder.detach();
            }
            // The list is rebuilt from scratch. With listener A giving 2 items and then B giving
            // 3, reloading A with 1 item gives A's 1 followed by B's 3.
            items.clear();
            for (List<WidgetHolder> list : sources.values()) items.addAll(list);
        }

        void clear() {
            for (WidgetHolder holder : items) holder.detach();
            sources.clear();
            items.clear();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout container = new FrameLayout(parent.getContext()) {
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    // Returning true takes the touch away from the preview's own views, so the
                    // item's click listener gets it.
                    return !interactive || super.onInterceptTouchEvent(ev);
                }
            };
            container.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder(container);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            // A reused item view may still hold an earlier holder. It is detached and the
            // container emptied before the new holder attaches.
            if (holder.widget != null) holder.widget.detach();
            ((ViewGroup) holder.itemView).removeAllViews();
            holder.widget = items.get(position);
            holder.widget.attach((ViewGroup) holder.itemView);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time because items may have moved since
                    // binding. NO_POSITION means the item is gone or not laid out yet.
                    int position = holder.getAdapterPosition();
                    if (itemClickListener != null && position != NO_POSITION) {
                        itemClickListener.onItemClick(view, position, items.get(position));
                    }
                }
            });
        }

        @Override
        public void onViewRecycled(ItemViewHolder holder) {
            if (holder.widget != null) {
                holder.widget.detach();
                holder.widget = null;
            }
            ((ViewGroup) holder.itemView).removeAllViews();
        }
    }
}
