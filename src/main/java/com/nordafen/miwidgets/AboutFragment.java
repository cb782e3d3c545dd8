/*
 * Shows the About screen: a RecyclerView lists libraries, one row per entry in the titles string
 * array. Each row pairs a title with the body at the same index, rendered as HTML with links. The
 * constructor sets the action bar title resource, and BaseFragment applies it in onResume.
 */
package com.nordafen.miwidgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordafen.miclock.R;
import com.nordafen.view.ViewUtils;

public class AboutFragment extends BaseFragment {

    /**
     * A holder with no cached views; each bind looks up the title and body views again with
     * findViewById.
     */
    private static class LibraryViewHolder extends RecyclerView.ViewHolder {
        public LibraryViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class LibrariesAdapter extends RecyclerView.Adapter {
        private String[] libraryTitles;

        public LibrariesAdapter(Context context) {
            // Titles are read once here, and getItemCount depends only on them, so the bodies
            // array must have at least as many entries, in the same order.
            libraryTitles = context.getResources().getStringArray(
                    R.array.aboutLibrariesTitles);
        }

        @Override
        public int getItemCount() {
            return libraryTitles.length;
        }

        public LibraryViewHolder createLibraryViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_fragment_about_library_item, parent, false);
            return new LibraryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLibraryViewHolder((LibraryViewHolder) holder, position);
        }

        public void bindLibraryViewHolder(LibraryViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            ((TextView) holder.itemView.findViewById(R.id.title))
                    .setText(libraryTitles[position]);
            // The bodies array is fetched from resources again on every bind and indexed by the
            // same position as the titles.
            ViewUtils.setHtmlWithLinks(context,
                    ((TextView) holder.itemView.findViewById(R.id.body)),
                    context.getResources().getStringArray(
                            R.array.aboutLibrariesBodies)[position]);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLibraryViewHolder(parent, viewType);
        }
    }

    public AboutFragment() {
        actionBarTitleRes = R.string.actionBarTitleAbout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_about,
                container, false);
        RecyclerView list = view.findViewById(R.id.libraries);
        list.setAdapter(new LibrariesAdapter(view.getContext()));
        // Without a layout manager RecyclerView lays out no rows, so this call is required for the
        // list to show anything.
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        return view;
    }


}
