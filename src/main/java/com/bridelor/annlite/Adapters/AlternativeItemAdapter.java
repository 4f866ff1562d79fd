package com.bridelor.annlite.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridelor.annlite.R;
import com.bridelor.annlite.Views.Fragments.OrderStatusFragment;

import java.util.ArrayList;

/**
 * Adapter class for population Alternative Item Suggestions
 */
public class AlternativeItemAdapter extends RecyclerView.Adapter<AlternativeItemAdapter.MyViewHolder> {
    public ArrayList<OrderStatusFragment.AltItemResponse> altItemData;
    /**
     * Index of the checked row, or -1 when nothing is checked yet; onBindViewHolder compares each
     * position against it.
     */
    public int selected = -1;
    OrderStatusFragment frag;
    Context context;

    public AlternativeItemAdapter(ArrayList<OrderStatusFragment.AltItemResponse> altItemData, Context context,
                                  OrderStatusFragment frag) {
        this.altItemData = altItemData;
        this.context = context;
        this.frag = frag;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_alt_item, parent, false);
        return new MyViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.radItemName.setText(altItemData.get(position).itemName);

        // Rows are recycled, so the checked state must be set both ways here or a reused view
        // keeps a stale tick.
        if (position == selected)
            holder.radItemName.setChecked(true);
        else
            holder.radItemName.setChecked(false);

        /**
         * Customized price with "*" for indicative price
         */
        SpannableStringBuilder cs = new SpannableStringBuilder(altItemData.get(position).price + "");
        // An asterisk is appended only for indicative prices, so the total shown right after it is
        // an estimate too.
        if (altItemData.get(position).isIndicativePrice) {
            cs.append(Html.fromHtml("<sup><small>*</small></sup>"));
        }
        int quantity = frag.quantity;
        // The quantity is copied into a float so price times quantity is float arithmetic, e.g.
        // 12.5 * 3 shows 37.5.
        float f = frag.quantity;
        cs.append(" * " + quantity + "= \u20b9 " + altItemData.get(position).price * f);
        holder.txtItemPrice.setText(cs);
    }

    @Override
    public int getItemCount() {
        return altItemData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtItemPrice;
        RadioButton radItemName;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtItemPrice = (TextView) itemView.findViewById(R.id.txt_item_price);
            radItemName = (RadioButton) itemView.findViewById(R.id.rad_item_name);

            // Checking one radio button makes the adapter rebind the old selected row, which
            // onBindViewHolder then unchecks, giving single choice across the list. Only a user's
            // check of another row does this: the checks and unchecks onBindViewHolder makes
            // itself (during layout, when notifying would throw) leave the list alone.
            radItemName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked || selected == getLayoutPosition())
                        return;
                    //check for selected position to reset the previously selected one from the list
                    if (selected != -1)
                        notifyItemChanged(selected);
                    selected = getLayoutPosition();
                }
            });
        }
    }
}
