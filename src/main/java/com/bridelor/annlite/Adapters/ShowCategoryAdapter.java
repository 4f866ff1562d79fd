/*
 * Because getItemViewType returns the position, every row has its own view type. RecyclerView only
 * hands a recycled holder to rows of the same type, so a holder is rebound only to its own index.
 * That keeps each checkbox paired with the Category its listener writes to.
 */
package com.bridelor.annlite.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Category;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Checkbox list of categories; checking a box writes the state back into the Category, which
 * getCheckedCategories later reads.
 */
public class ShowCategoryAdapter extends RecyclerView.Adapter<ShowCategoryAdapter.ShowCategoryViewHolder>{

    private Context context;
    private ArrayList<Category> dataList;

    public ShowCategoryAdapter(Context context, ArrayList<Category> dataList) {
        this.context = context;
        this.dataList = dataList;
    }
    @Override
    public ShowCategoryAdapter.ShowCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_suggestion_category, parent, false);
        return new ShowCategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShowCategoryAdapter.ShowCategoryViewHolder holder, final int position) {
        // Concatenating with "" turns a null categoryName into the text "null" instead of
        // throwing.
        holder.chkSuggestCategory.setText(dataList.get(position).categoryName+"");

        // The listener captures the final position and writes to dataList at that index. The
        // per-position view type keeps that index valid for this holder.
        holder.chkSuggestCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                dataList.get(position).setChecked(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they only stay stable while the list keeps its order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ShowCategoryViewHolder extends RecyclerView.ViewHolder{
        CheckBox chkSuggestCategory;
        public ShowCategoryViewHolder(View itemView) {
            super(itemView);
            chkSuggestCategory=(CheckBox)itemView.findViewById(R.id.chk_suggestion_ctegory);
        }
    }

    /**
     * Walks dataList in order and copies references to the Category objects whose isChecked is set
     * into a new list. The result is empty when nothing is checked, and dataList is left
     * unchanged.
     */
    public ArrayList<Category> getCheckedCategories(){
        ArrayList<Category> selectedCategory = new ArrayList<>();
        for(int i=0;i<dataList.size();i++){
            if(dataList.get(i).isChecked) {
                selectedCategory.add(dataList.get(i));
            }
        }
        Timber.wtf("Selected Size %d",selectedCategory.size());
        return selectedCategory;
    }
}
