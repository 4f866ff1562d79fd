/*
 * An autocomplete adapter that suggests earlier search texts stored in Realm. originalList holds
 * every stored entry for a user and suggestions holds the entries shown; getCount, getItem and
 * getView read only suggestions. The custom filter does its matching in publishResults on the UI
 * thread and keeps each entry whose text contains the typed text, ignoring case. setRealm must be
 * called before refreshresults, which reloads originalList from Realm for that user id.
 */
package com.bridelor.annlite.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bridelor.annlite.RealmModels.Search;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<Search> implements Filterable{

    private ArrayList<Search> suggestions;
    /**
     * A single filter instance serves every filter request.
     */
    private Filter filter = new CustomFilter();
    private Realm realm;
    private ArrayList<Search> originalList;
    private Context context;
    String userid;

    public SearchAdapter(@NonNull Context context, @NonNull ArrayList<Search> originalList) {
        super(context, android.R.layout.simple_list_item_1, originalList);
        this.suggestions = new ArrayList<>();
        this.context = context;
        this.originalList = originalList;
    }

    /**
     * Counts suggestions, not originalList, so the dropdown stays empty until a filter pass runs.
     */
    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Search getItem(int i) {
        return suggestions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @NonNull
    @Override
    public View getView(int i, View view, @NonNull ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;

        // When the list hands back a recycled view, its cached TextView is reused instead of being
        // looked up again.
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            holder = new ViewHolder();

            holder.autoText = (TextView) view.findViewById(android.R.id.text1);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.autoText.setText(suggestions.get(i).realmGet$txt());

        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }


    /**
     * Needs realm from setRealm, or the query throws NullPointerException. It clears and refills
     * the same list object that was given to the superclass.
     */
    public void refreshresults() {
        originalList.clear();
        RealmResults<Search> all = realm.where(Search.class).equalTo("userId", userid).findAll();
        // subList over the full range adds every result in query order.
        originalList.addAll(all.subList(0, all.size()));
        notifyDataSetChanged();
    }

    public void setRealm(Realm realm, String userid) {
        this.realm = realm;
        this.userid = userid;
    }


    private class CustomFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((Search) resultValue).realmGet$txt();
        }

        /**
         * Returns empty results because the matching happens in publishResults instead.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Cleared first, so a null constraint leaves no suggestions.
            suggestions.clear();
            if (originalList != null && constraint != null) {
                for (int i = 0; i < originalList.size(); i++) {
                    // Case-insensitive substring match: typing "Pi" keeps both "pizza" and "apple
                    // pie".
                    if (originalList.get(i).realmGet$txt().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(originalList.get(i));
                    }
                }
            }

            // With matches the list redraws; with none, the data set is reported as invalid.
            if (suggestions.size() > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    private static class ViewHolder {
        TextView autoText;
    }

}
