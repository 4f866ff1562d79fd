/*
 * Suggests check-in names for an autocomplete box. The constructor copies the given suggestions
 * into parentList and empties the shown list, so nothing appears until the user types. Each filter
 * run matches the typed text, case-insensitively, as a substring of every entry in its copy of
 * that list. publishResults then copies the matches into the shown list and posts a call asking
 * the activity to hide its progress wheel. getView bolds the part of each name that matches the
 * query passed to the constructor, not the text typed later, using ItemSearchAdapter's helper.
 */
package com.bridelor.annlite.Adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.bridelor.annlite.RealmModels.CheckInSuggestionModel;
import com.bridelor.annlite.Views.Activities.SaveCheckinActivity;

import java.util.ArrayList;

/**
 * Adapter class for CheckIn autocomplete
 */
public class CheckInAutoCompleteAdapter extends ArrayAdapter<CheckInSuggestionModel> {

    /**
     * dataList is the caller's list and holds what the dropdown shows. parentList holds the full
     * set of suggestions that each filter searches.
     */
    private ArrayList<CheckInSuggestionModel> dataList, parentList = new ArrayList<>();
    private Context context;
    private String strSearchQuery = "";
    private final SaveCheckinActivity activity;

    public CheckInAutoCompleteAdapter(@NonNull Context context, @NonNull ArrayList<CheckInSuggestionModel> dataList, String strSearchQuery, SaveCheckinActivity activity) {
        super(context, android.R.layout.simple_list_item_1, dataList);
        this.dataList = dataList;
        this.context = context;
        this.activity = activity;
        this.strSearchQuery = strSearchQuery;
        // parentList is copied only from a non-empty list; with empty input it stays empty.
        if (!dataList.isEmpty()) {
            // The copy must be made before the clear below, or the suggestions would be lost.
            // Because dataList is the caller's own list, the caller's list is left empty too.
            this.parentList = new ArrayList<>(dataList);
        }
        //clear the dataList for now
        dataList.clear();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public CheckInSuggestionModel getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        CheckInViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            viewHolder = new CheckInViewHolder();
            viewHolder.txtCheckIn = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CheckInViewHolder) view.getTag();
        }

        SpannableStringBuilder strSuggest = ItemSearchAdapter.makeSectionOfTextBold(dataList.get(i).getSuggestionName(), strSearchQuery);

        viewHolder.txtCheckIn.setText(strSuggest);
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Each call builds a new filter with its own copy of parentList, so later changes to
        // parentList never reach a filter that already exists.
        return new SuggestFilter(this, this.parentList, activity);
    }

    private static class SuggestFilter extends Filter {
        private final ArrayList<CheckInSuggestionModel> filteredList;
        private final CheckInAutoCompleteAdapter adapter;
        private final ArrayList<CheckInSuggestionModel> originalList;
        private final SaveCheckinActivity activity;
        private Handler handler;

        private SuggestFilter(CheckInAutoCompleteAdapter adapter, ArrayList<CheckInSuggestionModel> originalList, SaveCheckinActivity activity) {
            this.adapter = adapter;
            this.originalList = new ArrayList<>(originalList);
            this.filteredList = new ArrayList<>();
            this.handler = new Handler();
            this.activity = activity;
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // filteredList is reused on every run, so it is cleared before it is filled again and
            // a copy is handed out as the result, which the next run does not touch.
            filteredList.clear();
            final FilterResults results = new FilterResults();

            // An empty constraint skips the loop and yields a count of 0, which publishResults
            // ignores. For example, typing " Gym" gives the pattern "gym", which matches an entry
            // named "City Gym".
            if (constraint.length() != 0) {
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final CheckInSuggestionModel itemModel : originalList) {
                    if (itemModel.getSuggestionName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(itemModel);
                    }
                }
            }
            results.values = new ArrayList<>(filteredList);
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // With zero matches, neither the shown list nor the wheel changes, so the dropdown
            // keeps the previous run's suggestions.
            if (filterResults != null && filterResults.count > 0) {
                adapter.dataList.clear();
                adapter.dataList.addAll((ArrayList<CheckInSuggestionModel>) filterResults.values);
                adapter.notifyDataSetChanged();
                // Hiding the wheel goes through the handler created with this filter, so it runs
                // on that handler's looper after the current message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setWheelProgressVisibility(false);
                    }
                });
            }
        }
    }

    private static class CheckInViewHolder {
        private TextView txtCheckIn;
    }
}
