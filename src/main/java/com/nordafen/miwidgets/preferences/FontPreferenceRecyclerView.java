/*
 * Shows a pickable list of fonts in a sectioned RecyclerView. setFontSources builds a FontAdapter
 * that splits the fonts into groups, and each group is a section keyed by the adapter position
 * where it starts. Up to two groups come from font maps supplied by FontLoader, and further groups
 * come from resource arrays that name downloadable fonts and their preview images. The adapter
 * maps each section kind to a view type, and onCreateViewHolder turns that type into a holder for
 * a text preview drawn in the font, an image preview, or a group title. Font rows tick a checkbox
 * when they hold the adapter's selected position, and a click selects their own position.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordafen.fonts.FontLoader;
import com.nordafen.fonts.FontLoader.FontDescriptor;
import com.nordafen.miclock.R;
import com.nordafen.util.log.Logger;
import com.nordafen.view.SectionedRecyclerView;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class FontPreferenceRecyclerView extends SectionedRecyclerView<FontDescriptor> {
    private static final Logger LOG = new Logger("TextStyleRecyclerView");

    public FontPreferenceRecyclerView(Context context) {
        super(context);
    }

    public FontPreferenceRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontPreferenceRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the adapter with a new one built from three resource ids: an array of font-name
     * array ids, a parallel array of preview array ids, and a string array of group titles, all
     * read at once in the FontAdapter constructor.
     */
    public void setFontSources(Context context, int fontNameArrayId, int fontPreviewArrayId, int groupTitlesId) {
        setAdapter(new FontAdapter(context, fontNameArrayId, fontPreviewArrayId, groupTitlesId));
    }

    public static class FontAdapter extends SectionedAdapter {
        /**
         * These outer id arrays are recycled at the end of the constructor and must not be read
         * afterwards.
         */
        public final TypedArray fontNameArrayIds;
        public final TypedArray fontPreviewArrayIds;
        public final String[] groupTitles;

        public FontAdapter(Context context, int fontNameArrayId, int fontPreviewArrayId, int groupTitlesId) {
            Resources res = context.getResources();
            fontNameArrayIds = res.obtainTypedArray(fontNameArrayId);
            fontPreviewArrayIds = res.obtainTypedArray(fontPreviewArrayId);
            groupTitles = res.getStringArray(groupTitlesId);
            // pos is the adapter position where the next section starts, and each section advances
            // it by its item count plus one for its header row. With 3 fallback fonts and 5 system
            // fonts the sections start at 0 and 4, and the next one at 10. groupId counts only the
            // groups actually added.
            int pos = 0;
            int groupId = 0;

            Map<String, Typeface> fallbackFontMap = FontLoader.getFallbackFontMap();
            // A null map leaves its group out and advances neither pos nor groupId.
            if (fallbackFontMap != null) {
                // Fallback fonts are tagged with type 2 and system fonts below with type 1, while
                // DownloadableFontGroup.getItem passes 0.
                sections.put(pos, new SystemFontGroup(context, groupId, 2, context.getString(R.string.clockFonts), fallbackFontMap));
                pos += fallbackFontMap.size() + 1;
                groupId++;
            }

            Map<String, Typeface> systemFontMap = FontLoader.getSystemFontMap();
            if (systemFontMap != null) {
                sections.put(pos, new SystemFontGroup(context, groupId, 1, context.getString(R.string.systemFonts), systemFontMap));
                pos += systemFontMap.size() + 1;
                groupId++;
            }

            // Both id arrays are walked with the same index, so entry i of the name array pairs
            // with entry i of the preview array and with groupTitles[i].
            for (int i = 0; i < fontNameArrayIds.length(); i++) {
                int fontNameListId = fontNameArrayIds.getResourceId(i, 0);
                int fontPreviewListId = fontPreviewArrayIds.getResourceId(i, 0);
                // getResourceId returns 0 for a missing or non-reference entry, and such pairs are
                // skipped. i still advances, so titles stay aligned with the source arrays rather
                // than with groupId.
                if (fontNameListId != 0 && fontPreviewListId != 0) {
                    // These per-group arrays are kept open because the group reads names and
                    // preview ids from them each time a row is counted or bound.
                    TypedArray names = res.obtainTypedArray(fontNameListId);
                    TypedArray previews = res.obtainTypedArray(fontPreviewListId);
                    sections.put(pos, new DownloadableFontGroup(groupId, groupTitles[i], names, previews));
                    pos += names.length() + 1;
                    groupId++;
                }
            }
            fontNameArrayIds.recycle();
            fontPreviewArrayIds.recycle();
        }

        /**
         * Downloadable groups get view type 201 and every other section gets 200. These numbers
         * must match the cases in onCreateViewHolder and the types each holder passes to its super
         * constructor.
         */
        @Override
        protected int getItemType(int position, Section section) {
            if (section instanceof DownloadableFontGroup) {
                return 201;
            } else {
                return 200;
            }
        }

        /**
         * Type 1 is the one SectionHeaderViewHolder passes to its super constructor. Any unknown
         * type yields null.
         */
        public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 200:
                    return new SystemFontViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.recycler_view_font_item_system, parent, false));
                case 201:
                    return new DownloadableFontViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.recycler_view_font_item_downloadable, parent, false));
                case 1:
                    return new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.recycler_view_font_section, parent, false));
                default:
                    return null;
            }
        }


        private static abstract class FontGroup extends Section<FontDescriptor> {
            public final String title;

            public FontGroup(int id, String title) {
                super(id);
                this.title = title;
            }
        }

        private static class DownloadableFontGroup extends FontGroup {
            public final TypedArray names;
            public final TypedArray previews;

            public DownloadableFontGroup(int id, String title, TypedArray names, TypedArray previews) {
                super(id, title);
                this.names = names;
                this.previews = previews;
            }

            @Override
            public int getCount() {
                return names.length();
            }

            @Override
            public FontDescriptor getItem(int index) {
                // Builds a new descriptor on every call from the name at index, with 0 for both
                // numeric arguments. Nothing is cached.
                return new FontDescriptor(names.getString(index), 0, 0);
            }

            public FontDescriptor getFont(int index) {
                return getItem(index);
            }
        }

        private static class SystemFontGroup extends FontGroup {
            public final FontDescriptor[] fonts;

            public SystemFontGroup(final Context context, final int id, final int fontType, final String title,
                                   final Map<String, Typeface> fontMap) {
                super(id, title);
                fonts = new FontDescriptor[fontMap.size()];
                int i = 0;
                for (Map.Entry<String, Typeface> e : fontMap.entrySet()) {
                    fonts[i++] = new FontDescriptor(e.getKey(), fontType, e.getValue().getStyle());
                }

                // Names compare by the current locale's collation at PRIMARY strength, which
                // ignores case and accent differences. "Roboto" and "roboto" therefore tie and
                // fall through to style and then italic, each in ascending order.
                final Collator collator = Collator.getInstance(context.getResources().getConfiguration().locale);
                collator.setStrength(Collator.PRIMARY);
                Arrays.sort(fonts, new Comparator() {
                    public int compareFonts(FontDescriptor f1, FontDescriptor f2) {
                        int res = collator.compare(f1.name, f2.name);
                        if (res == 0) {
                            res = (f1.style < f2.style) ? -1 : ((f1.style > f2.style) ? 1 : 0);
                        }
                        if (res == 0) {
                            res = (f1.italic < f2.italic) ? -1 : ((f1.italic > f2.italic) ? 1 : 0);
                        }
                        return res;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareFonts((FontDescriptor) o1, (FontDescriptor) o2);
                    }
                });
            }

            @Override
            public int getCount() {
                return fonts.length;
            }

            @Override
            public FontDescriptor getItem(int index) {
                return fonts[index];
            }

            public FontDescriptor getFont(int index) {
                return getItem(index);
            }
        }


        private static class SectionHeaderViewHolder extends SectionedAdapter.SectionViewHolder<FontDescriptor, FontGroup> {
            public final TextView nameView;

            public SectionHeaderViewHolder(View itemView) {
                super(itemView, 1);
                nameView = itemView.findViewById(R.id.name);
            }

            @Override
            public void reset() {
                super.reset();
            }

            @Override
            public void bind(int position, FontGroup section, int sectionPosition) {
                nameView.setText(section.title);
            }
        }

        /**
         * Inner rather than static, so bind can read selectedPosition and call selectPosition on
         * the enclosing FontAdapter.
         */
        private class SystemFontViewHolder extends SectionedAdapter.SectionViewHolder<FontDescriptor, FontGroup> {
            public final TextView previewText;
            public final CheckBox checkBox;

            public SystemFontViewHolder(View itemView) {
                super(itemView, 200);
                previewText = itemView.findViewById(R.id.preview);
                checkBox = itemView.findViewById(R.id.checkbox);
            }

            @Override
            public void bind(final int position, FontGroup section, int sectionPosition) {
                final SystemFontGroup headerSection = (SystemFontGroup) section;

                // sectionPosition indexes the group's sorted fonts array, while position is the
                // adapter-wide index compared with the selection.
                previewText.setText(headerSection.fonts[sectionPosition].getFileName());
                previewText.setTypeface(Typeface.create(headerSection.fonts[sectionPosition].name, Typeface.NORMAL));
                checkBox.setChecked(position == FontAdapter.this.selectedPosition);

                // A new listener is set on every bind because holders are reused for other rows.
                // It asks getAdapterPosition at click time, so the row selects where it sits now
                // rather than where it was first bound.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FontAdapter.this.selectPosition(SystemFontViewHolder.this.getAdapterPosition(), true);
                    }
                });
            }

            @Override
            public void reset() {

            }
        }

        private class DownloadableFontViewHolder extends SectionedAdapter.SectionViewHolder<FontDescriptor, FontGroup> {
            public final ImageView previewView;
            public final CheckBox checkBox;

            public DownloadableFontViewHolder(View itemView) {
                super(itemView, 201);
                previewView = itemView.findViewById(R.id.preview);
                checkBox = itemView.findViewById(R.id.checkbox);
            }

            @Override
            public void bind(final int position, FontGroup section, int sectionPosition) {
                final DownloadableFontGroup headerSection = (DownloadableFontGroup) section;

                previewView.setImageResource(headerSection.previews.getResourceId(sectionPosition, 0));
                checkBox.setChecked(position == FontAdapter.this.selectedPosition);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FontAdapter.this.selectPosition(DownloadableFontViewHolder.this.getAdapterPosition(), true);
                    }
                });
            }

            @Override
            public void reset() {

            }
        }

    }
}
