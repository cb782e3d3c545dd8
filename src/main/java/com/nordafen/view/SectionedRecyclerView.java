/*
 * Shows items grouped into sections, each preceded by a heading row. The adapter keys every
 * section by the adapter position of its heading, with the section's items in the positions right
 * after it, and every lookup (count, binding, view type, item search) works from that map. The
 * view adds a top gap above each heading except one at position 0 and can select and scroll to a
 * given item through the adapter.
 */
package com.nordafen.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.nordafen.miclock.R;
import com.nordafen.util.log.Logger;

import java.util.Map;
import java.util.TreeMap;

/**
 * Recycler view implementation, which groups items in sections.
 */
public class SectionedRecyclerView<T> extends RecyclerView {
    private static final Logger log = new Logger("SectionedRecyclerView");

    public SectionedRecyclerView(Context context) {
        super(context);
    }

    public SectionedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Items not found (position -1) are ignored, so nothing is selected or scrolled.
     */
    public void scrollToItem(T item, boolean animate) {
        int pos = ((SectionedAdapter)getAdapter()).positionOf(item);
        if (pos >= 0) {
            selectSection(pos, animate);
        }
    }

    /**
     * Selection goes through the adapter first; the scroll uses the position the adapter then
     * reports, and runs only when animate is true.
     */
    public void selectSection(int pos, boolean animate) {
        ((SectionedAdapter)getAdapter()).selectPosition(pos, false);
        if (animate) {
            int sPos = ((SectionedAdapter)getAdapter()).getSelectedPosition();
            if (sPos >= 0) {
                getLayoutManager().scrollToPosition(sPos);
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // The heading offset is added with the first adapter only; later adapters reuse it.
        if (getItemDecorationCount() == 0) addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Position 0 is skipped so the first heading gets no gap at the top of the list.
                final int i = parent.getChildAdapterPosition(view);
                if (i > 0) {
                    Adapter adapter = parent.getAdapter();
                    if (adapter instanceof SectionedAdapter) {
                        if (((SectionedAdapter)adapter).sections.containsKey(i)) {
                            outRect.top = parent.getContext().getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.recyclerViewSectionHeadingOffset);
                        }
                    }
                }
            }
        });
    }



    public static abstract class SectionedAdapter<T> extends Adapter<SectionedAdapter.SectionViewHolder> {
        private SectionSelectionListener selectionListener;

        public static class SectionViewHolder<T, ST extends Section<T>> extends ViewHolder {
            protected SectionViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
            }

            public final int viewType;

            public void bind(int position, @Nullable ST section, int subPos) {
            }

            public void reset() {
            }
        }

        public static abstract class Section<T> {
            public Section(int viewType) {
                this.viewType = viewType;
            }

            public final int viewType;

            public abstract int getCount();
            public abstract T getItem(int pos);
        }

        protected int getItemType(int pos, Section<T> section) {
            return 0;
        }

        protected int getHeaderType(int pos, Section<T> section) {
            return 1;
        }

        /**
         * Keys are heading positions. With a 3-item section at 0 and a 2-item section at 4,
         * headings sit at 0 and 4, items at 1 to 3 and 5 to 6.
         */
        protected TreeMap<Integer, Section> sections = new TreeMap<>();
        protected int selectedPosition = -1;
        /**
         * Negative means not yet counted; getItemCount fills it once and reuses it until it is set
         * below zero again.
         */
        protected int cachedCount = -1;

        @Override
        public int getItemCount() {
            if (cachedCount < 0) {
                // One row per heading plus every item: for the example sections, 2 + 3 + 2 = 7.
                cachedCount = sections.size();
                for (Map.Entry<Integer, Section> e : sections.entrySet()) {
                    Section s = e.getValue();
                    cachedCount += s.getCount();
                }
            }
            return cachedCount;
        }

        public int positionOf(T item) {
            if (item != null) {
                for (Map.Entry<Integer, Section> e : sections.entrySet()) {
                    Section s = e.getValue();
                    for (int i = 0; i < s.getCount(); i++) {
                        log.debug("XXX COMPARING: " + item + " WITH " + s.getItem(i));
                        if (item.equals(s.getItem(i))) {
                            // An item's position is its heading key plus its index plus one; index
                            // 1 of the section at 4 gives 6. The first equal item in key order
                            // wins.
                            return e.getKey() + i + 1;
                        }
                    }
                }
            }
            return -1;
        }

        /**
         * Both the old and the new position are notified so their rows rebind. The listener gets
         * the item at the new position, which is null for a heading or for -1.
         */
        public void selectPosition(int position, boolean forceUpdate) {
            if (selectedPosition >= 0) {
                // Update old and/or new selected positions.
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition);
            }

            if (selectionListener != null) {
                    selectionListener.onSectionSelected(selectedPosition, getItemAt(selectedPosition), forceUpdate);
            }
        }

        @Override
        public void onViewRecycled(SectionViewHolder holder) {
            holder.reset();
        }

        @Override
        public void onBindViewHolder(SectionViewHolder holder, int position) {
            if (sections.containsKey(position)) {
                holder.bind(position, sections.get(position), -1);
            } else {
                // A non-heading row belongs to the nearest heading before it; position 6 finds key
                // 4 and binds sub-position 6 - 4 - 1 = 1. Headings are bound with sub-position -1.
                Map.Entry<Integer, Section> e = sections.lowerEntry(position);
                if (e != null) {
                    holder.bind(position, e.getValue(), position - e.getKey() - 1);
                }
            }
        }

        public void setSelectionListener(SectionSelectionListener selectionListener) {
            this.selectionListener = selectionListener;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getItemViewType(int position) {
            Section s = sections.get(position);
            if (s != null) {
                return getHeaderType(position, sections.get(position));
            }
            return getItemType(position, sections.lowerEntry(position).getValue());
        }

        /**
         * Tries each section in key order; only the section containing pos yields an index in 0 to
         * count-1. A heading position yields -1 for its own section and too large an index for
         * earlier ones, so it returns null.
         */
        public T getItemAt(int pos) {
            if (pos >= 0) {
                for (int startPos : sections.navigableKeySet()) {
                    int itemPos = pos - startPos - 1;
                    if (itemPos >= 0) {
                        Section s = sections.get(startPos);
                        if (itemPos < s.getCount()) {
                            return (T) s.getItem(itemPos);
                        }
                    }
                }
            }
            return null;
        }
    }

    public interface SectionSelectionListener<T> {
        void onSectionSelected(int pos, T item, boolean force);
    }
}
