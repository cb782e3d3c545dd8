/*
 * Displays text styles grouped into titled sections, with one header row before each section's
 * rows. TextStyleAdapter turns parallel title and style arrays into Section entries keyed by the
 * flat position of their header. It creates header or item holders by view type and renders each
 * item as a sample through the sample provider with the widget settings. setSectionData is the
 * entry point: it builds and installs a new adapter.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.util.log.Logger;
import com.nordafen.view.SectionedRecyclerView;

import java.util.Date;

public class TextStylePreferenceRecyclerView extends SectionedRecyclerView<TextStylePreference.TextStyle>
{
    private static final Logger LOG = new Logger("TextStyleRecyclerView");

    /**
     * Item rows use view type 0 and section headers use type 1; which row is checked comes from
     * the base adapter's selectedPosition.
     */
    public static class TextStyleAdapter extends SectionedAdapter
    {
        public final WidgetSettings   widgetContext;
        public final TextStylePreference.TextStyleSampleProvider sampleProvider;

        private class Section extends SectionedAdapter.Section<TextStylePreference.TextStyle>
        {
            public final String    title;
            public final TextStylePreference.TextStyle styles[];

            /**
             * count is the section's ordinal from the adapter constructor, passed on to the base
             * Section; the item count itself comes from styles.length.
             */
            public Section(int count, String title, TextStylePreference.TextStyle styles[])
            {
                super(count);
                this.title  = title;
                this.styles = styles;
            }

            @Override
            public int getCount()
            {
                return styles.length;
            }

            public TextStylePreference.TextStyle getStyle(int position)
            {
                return styles[position];
            }

            @Override
            public TextStylePreference.TextStyle getItem(int pos)
            {
                return getStyle(pos);
            }
        }

        private class SectionHolder extends SectionViewHolder<TextStylePreference.TextStyle,Section>
        {
            public final TextView titleView;

            public SectionHolder(View itemView)
            {
                super(itemView, 1);
                titleView = itemView.findViewById(R.id.name);
            }

            @Override
            public void reset()
            {
                super.reset();
            }

            @Override
            public void bind(int pos, final Section content, int subPos)
            {
                titleView.setText(content.title);
                // A header is hidden when its title is empty or when there is only one section;
                // the row still takes its position, and only the text view is gone.
                boolean hideSection = (content.title.isEmpty() || sections.size() < 2);
                titleView.setVisibility(hideSection ? View.GONE : View.VISIBLE);
            }
        }

        private class ItemHolder extends SectionViewHolder<TextStylePreference.TextStyle, Section>
        {
            public final TextView previewView;
            public final CheckBox checkBox;

            public ItemHolder(View itemView)
            {
                super(itemView, 0);

                previewView = itemView.findViewById(R.id.preview);
                checkBox    = itemView.findViewById(R.id.checkbox);
            }

            /**
             * Nothing needs clearing: bind sets the text, the check state and the click listener
             * every time.
             */
            @Override
            public void reset()
            {
            }

            @Override
            public void bind(int pos, final Section content, int subPos)
            {

                // subPos is the index into this section's styles. A new Date on every bind means
                // time-based samples show the time of the last bind.
                previewView.setText(sampleProvider.renderSample(widgetContext, widgetContext.getStyle(), content.styles[subPos], new Date()));
                // Only the row whose pos equals selectedPosition is checked. The others are
                // unchecked explicitly, so a recycled holder does not keep an old check.
                checkBox.setChecked(pos == selectedPosition);

                // The listener is set again on every bind because holders are recycled. At click
                // time it selects whatever getAdapterPosition() reports, not the pos captured here.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectPosition(getAdapterPosition(), true);
                    }
                });
            }
        }

        /**
         * titles and data are read index by index, so data needs at least titles.length rows. Each
         * header sits one past the previous section's items: with titles {A, B} and data lengths 3
         * and 2, A's header is at 0, its items at 1 to 3, B's header at 4 and its items at 5 and
         * 6. An empty titles array leaves no sections.
         */
        public TextStyleAdapter(WidgetSettings widgetContext, TextStylePreference.TextStyleSampleProvider sampleProvider, String[] titles, TextStylePreference.TextStyle[][] data)
        {
            super();
            this.widgetContext = widgetContext;
            this.sampleProvider = sampleProvider;

            int pos   = 0;
            int count = 0;
            for (int i = 0; i < titles.length; ++i)
            {
                sections.put(pos, new Section(count, titles[i], data[i]));
                pos   += data[i].length + 1;
                count++;
            }
        }

        /**
         * View types other than 0 and 1 return null.
         */
        public SectionViewHolder createHolder(ViewGroup parent, int type)
        {
            switch (type)
            {
                case 0:
                    return new ItemHolder(
                        LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_view_text_style_item,
                        parent,
                        false));
                case 1:
                    return new SectionHolder(
                        LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_view_text_style_section,
                        parent,
                        false));
            }
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }
    }

    public TextStylePreferenceRecyclerView(Context context) {
        super(context);
    }

    /**
     * The attribute-set constructor lets the view be inflated from a layout.
     */
    public TextStylePreferenceRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextStylePreferenceRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call replaces the adapter, so listeners and selection set on an earlier adapter are
     * dropped; callers must fetch getAdapter() afterwards.
     */
    public void setSectionData(WidgetSettings widgetContext, TextStylePreference.TextStyleSampleProvider sampleProvider, String[] titles, TextStylePreference.TextStyle[][] data)
    {
        setAdapter(new TextStyleAdapter(widgetContext, sampleProvider, titles, data));
    }

}
