/*
 * Feeds a grid of menu entries, each row pairing labels[i] with the drawable icons[i]. Rows are
 * inflated from row_menu_item once and then reused.
 */
package com.bridelor.annlite.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridelor.annlite.R;

/**
 * Adapter class for the menu grid; labels and icons are matched by index.
 */
public class MenuDialogAdapter extends BaseAdapter {

    private Context context;
    private final String[] labels;
    private final int[] icons;

    public MenuDialogAdapter(Context context, String[] labels, int[] icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The count comes from labels alone, so icons must have at least as many entries, or
        // getView throws ArrayIndexOutOfBoundsException.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Both icon and label are set on every call, for new and recycled rows alike, so a reused
        // row never shows the previous entry's values.
        if (row == null)
            row = LayoutInflater.from(context).inflate(R.layout.row_menu_item, parent, false);
        ((ImageView) row.findViewById(R.id.img_menu_icon)).setImageResource(icons[position]);
        ((TextView) row.findViewById(R.id.txt_menu_label)).setText(labels[position]);
        return row;
    }
}
