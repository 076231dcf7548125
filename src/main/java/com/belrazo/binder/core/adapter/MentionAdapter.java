/*
 * Keeps two lists: items, the full set of users, and shown, what the last filter left. The adapter
 * methods read only shown. setItems replaces items and filters with an empty text, which shows
 * every user that has a display name. The Filter from getFilter does no filtering of its own; it
 * only turns a picked user into the mention text.
 */
package com.belrazo.binder.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.ui.util.DisplayNameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The users to @mention in a message, by name; filter(text) keeps those whose name contains the text.
 */
public class MentionAdapter<T extends BaseUser> extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<T> items;
    private final List<T> shown = new ArrayList<>();

    public MentionAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        // Until the first filter, every item is shown, users without a display name included.
        shown.addAll(items);
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<? extends T> users) {
        items.clear();
        items.addAll(users);
        filter("");
    }

    public void filter(String text) {
        shown.clear();
        for (T user : items) {
            String name = DisplayNameUtils.getDisplayName(user);
            // Both sides are lowercased, so with text "an" a user named "Dana" is kept. text must
            // not be null.
            if (name != null && name.toLowerCase().contains(text.toLowerCase())) {
                shown.add(user);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in shown, so the same user gets a different id as the filter
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView, and its padding is set again each
        // time.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(24, 16, 24, 16);
        view.setText(DisplayNameUtils.getDisplayName(getItem(position)));
        return view;
    }

    /** What the text view completes a mention with: "@" and the user's name. */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }

            @Override
            public CharSequence convertResultToString(Object user) {
                // For a user named Dana the result is "@Dana " with a trailing space.
                return "@" + DisplayNameUtils.getDisplayName((BaseUser) user) + " ";
            }
        };
    }
}
