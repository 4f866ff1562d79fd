/*
 * Lists strings in split_row rows and, on a tap, passes the tapped string to the map fragment's
 * splitHandler. The fragment is held weakly, and both inflation and clicks dereference it. It must
 * therefore still be alive, and attached for getActivity, whenever rows are created or tapped.
 */
package com.bridelor.annlite.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelor.annlite.R;
import com.bridelor.annlite.Views.Fragments.MapFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SplitAdapter extends RecyclerView.Adapter<SplitAdapter.SplitViewHolder> {

    /**
     * A WeakReference lets the fragment be garbage-collected despite this adapter; once collected,
     * frag.get() returns null.
     */
    WeakReference<MapFragment> frag;
    ArrayList<String> splitStuff;

    public SplitAdapter (MapFragment frag, ArrayList<String> arr) {
        this.frag = new WeakReference<MapFragment>(frag);
        splitStuff = arr;
    }

    @Override
    public SplitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowLayoutView = LayoutInflater.from(frag.get().getActivity())
                .inflate(R.layout.split_row, parent, false);
        SplitViewHolder splitViewHolder = new SplitViewHolder(rowLayoutView);
        return splitViewHolder;
    }

    @Override
    public void onBindViewHolder(SplitViewHolder holder, int position) {
        int pos = holder.getLayoutPosition();
        // The label is taken from the holder's layout position in splitStuff, the same index the
        // click handler reads.
        holder.name.setText(splitStuff.get(pos));
    }

    @Override
    public int getItemCount() {
        return splitStuff.size();
    }

    public class SplitViewHolder extends
    RecyclerView.ViewHolder {

        TextView name;
        LinearLayout splitRow;

        public SplitViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.splitname);
            splitRow = (LinearLayout) itemView.findViewById(R.id.split_row);

            splitRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the tapped row's current string with null as the second argument.
                    frag.get().splitHandler(splitStuff.get(getLayoutPosition()),null);
                }
            });
        }
    }
}
