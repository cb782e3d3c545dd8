/*
 * Shows a scrolling picker of color resources grouped under section headers and tracks one
 * selected entry. The adapter flattens the resource arrays into one list when it is built: each
 * kept section takes a header slot followed by its colors, and a TreeMap keyed by header position
 * maps any position back to a section and an offset. Selection changes rebind the old and new
 * items and are reported through the listener. setColors must install the adapter before any
 * select call, since those methods cast the adapter to ColorAdapter.
 */
package com.nordafen.colors;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import com.nordafen.miclock.R;

/**
 * The three constructors only forward to RecyclerView, so the view can be built in code or
 * inflated from XML with or without a default style.
 */
public class MaterialColorsRecyclerView extends RecyclerView {
    public MaterialColorsRecyclerView(Context context) {
        super(context);
    }

    public MaterialColorsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialColorsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColors(Context context, boolean showInvisible) {
        setAdapter(new ColorAdapter(context, showInvisible));
    }

    /**
     * Selects by raw list position and reports fromUser as false to the listener. When smooth is
     * set it also scrolls the selection into view, skipping negative positions such as -1; a
     * layout manager must already be set.
     */
    public void selectPosition(int pos, boolean smooth) {
        ((ColorAdapter) getAdapter()).setSelectedPosition(pos, false);
        if (smooth) {
            int posToScrollTo = ((ColorAdapter) getAdapter()).getSelectedPosition();
            if (posToScrollTo >= 0) {
                getLayoutManager().scrollToPosition(posToScrollTo);
            }
        }
    }

    /**
     * Looks up the first item whose resolved color value equals color and selects it; a color
     * found in no section leaves the current selection as it was.
     */
    public void selectColor(int color, boolean smooth) {
        int pos = ((ColorAdapter) getAdapter()).findPositionForColor(getContext(), color);
        if (pos >= 0) {
            selectPosition(pos, smooth);
        }
    }

    /**
     * Receives the new position, the color resource id at it (0 for a header or a cleared
     * selection), and whether a tap caused the change.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int pos, int color, boolean fromUser);
    }

    public static class ColorAdapter extends Adapter {
        public ColorAdapter(Context context, boolean showInvisible) {
            Resources resources = context.getResources();
            // The top-level array lists the section arrays by reference and is recycled once they
            // are resolved, while each section's own TypedArray is kept for later binding.
            colorArrays = resources.obtainTypedArray(R.array.colorSections);
            sectionHeaders = resources.getStringArray(R.array.colorSectionsHeaders);
            itemCount = 0;
            int sectionIndex = 0;
            for (int i = 0; i < colorArrays.length(); ++i) {
                // Entries that are not references, and the invisible section when it is not
                // shown, are skipped, but they still advance sectionIndex. This keeps sectionIndex
                // aligned with sectionHeaders.
                int id = colorArrays.getResourceId(i, 0);
                if (id != 0 && (showInvisible || id != R.array.colorsInvisible)) {
                    TypedArray colors = resources.obtainTypedArray(id);
                    // The key is the header's list position, which is the number of items counted
                    // so far.
                    sections.put(itemCount, new ColorSection(sectionIndex, colors));
                    // One slot for the header plus one per color; sections of 5 and 3 colors put
                    // headers at 0 and 6, colors at 1 to 5 and 7 to 9, and end with itemCount 10.
                    itemCount += colors.length() + 1;
                }
                ++sectionIndex;
            }
            colorArrays.recycle();
        }

        /**
         * Rebinds the previously selected item and the new one so both redraw their selected
         * state. A negative pos clears the selection; the listener is still called then, with a
         * color of 0.
         */
        public void setSelectedPosition(int pos, boolean fromUser) {
            if (selectedPosition >= 0) notifyItemChanged(selectedPosition);
            selectedPosition = pos;
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition);
            }
            if (listener != null) {
                listener.onColorSelected(selectedPosition, getColorAt(selectedPosition), fromUser);
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setListener(OnColorSelectedListener listener) {
            this.listener = listener;
        }

        /**
         * Walks the headers in ascending order and returns the resource id from the first section
         * whose color range holds pos, or 0 for headers and for negative or out-of-range
         * positions. With headers at 0 and 6 over 5 and 3 colors, pos 7 gives offset 6 in the
         * first section, which is too large, then offset 0 in the second, its first color.
         */
        public int getColorAt(int pos) {
            if (pos >= 0) {
                for (int key : sections.navigableKeySet()) {
                    int colorPos = pos - key - 1;
                    if (colorPos >= 0) {
                        ColorSection section = sections.get(key);
                        if (colorPos < section.colors.length()) {
                            return section.colors.getResourceId(colorPos, 0);
                        }
                    }
                }
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Header positions are exactly the map's keys; every other position is a color.
            if (sections.containsKey(position)) {
                return SECTION_HEADER_TYPE;
            } else {
                return COLOR_VIEW_TYPE;
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Returns null for any type other than the two that getItemViewType produces.
         */
        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case COLOR_VIEW_TYPE:
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.pref_color_item, parent, false);
                    return new ColorViewHolder(itemView);
                case SECTION_HEADER_TYPE:
                    View sectionView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.pref_color_dialog_section_header, parent, false);
                    return new SectionHeaderHolder(sectionView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            BaseViewHolder baseHolder = (BaseViewHolder) viewHolder;
            bindHolder(baseHolder, position);
        }

        public void bindHolder(final BaseViewHolder holder, final int position) {
            if (holder.viewType == COLOR_VIEW_TYPE) {
                // lowerEntry finds the closest header strictly before this position, which is the
                // header of this color's section; since the first item is always a header, a color
                // position always has one.
                Map.Entry<Integer, ColorSection> key = sections.lowerEntry(position);
                int colorPos = position - key.getKey() - 1;
                TypedArray colors = key.getValue().colors;

                ColorViewHolder colorHolder = (ColorViewHolder) holder;

                View colorView = colorHolder.colorView;
                View invisibleView = colorHolder.invisibleView;

                colorHolder.itemView.setSelected(position == selectedPosition);
                // Entries that are not references fall back to the transparent color, which also
                // shows the invisible marker.
                int color = colors.getResourceId(colorPos, R.color.transparent);
                colorView.setBackgroundResource(color);
                if (color == R.color.transparent) {
                    invisibleView.setVisibility(View.VISIBLE);
                } else {
                    invisibleView.setVisibility(View.GONE);
                }
                // Reads the holder's current adapter position at click time rather than the bound
                // position, which can be stale after items move.
                colorView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedPosition(holder.getAdapterPosition(), true);
                    }
                });
            } else if (holder.viewType == SECTION_HEADER_TYPE) {
                SectionHeaderHolder sectionHolder = (SectionHeaderHolder) holder;
                // The header's ColorSection carries its index into sectionHeaders, counted before
                // any sections were skipped.
                sectionHolder.title.setText(sectionHeaders[sections.get(Integer.valueOf(position)).sectionIndex]);
            }
        }

        private class ColorViewHolder extends BaseViewHolder {
            public final View colorView;
            public final View invisibleView;

            public ColorViewHolder(View view) {
                super(view, COLOR_VIEW_TYPE);
                colorView = view.findViewById(R.id.color);
                invisibleView = view.findViewById(R.id.invisible);
            }
        }

        private class SectionHeaderHolder extends BaseViewHolder {
            public final TextView title;

            public SectionHeaderHolder(View view) {
                super(view, SECTION_HEADER_TYPE);
                title = view.findViewById(R.id.name);
            }
        }

        /**
         * Stores the view type so bindHolder can branch and cast without asking the adapter again.
         */
        public class BaseViewHolder extends ViewHolder {
            private final int viewType;

            public BaseViewHolder(View view, int viewType) {
                super(view);
                this.viewType = viewType;
            }
        }

        /**
         * Compares resolved color values rather than resource ids, scanning sections in list
         * order; the first match wins and its position is the header position plus offset plus
         * one. Returns -1 when no color matches.
         */
        public int findPositionForColor(Context context, int color) {
            for (Map.Entry<Integer, ColorSection> entry : sections.entrySet()) {
                TypedArray colors = entry.getValue().colors;
                for (int i = 0; i < colors.length(); ++i) {
                    int colorId = colors.getResourceId(i, 0);
                    int loadedColor = context.getResources().getColor(colorId);
                    if (loadedColor == color) {
                        return entry.getKey() + i + 1;
                    }
                }
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        private static class ColorSection {
            public final int sectionIndex;
            public final TypedArray colors;
            public ColorSection(int i, TypedArray c) {
                sectionIndex = i;
                colors = c;
            }
        }

        private static final int COLOR_VIEW_TYPE = 0;
        private static final int SECTION_HEADER_TYPE = 1;

        private TypedArray colorArrays;
        private String[] sectionHeaders;
        private int itemCount;
        /**
         * Header position to section; lowerEntry and the ascending scans rely on the keys being
         * sorted.
         */
        private TreeMap<Integer, ColorSection> sections = new TreeMap<Integer, ColorSection>();
        /**
         * -1 means nothing is selected.
         */
        private int selectedPosition = -1;
        private OnColorSelectedListener listener;
    }
}
