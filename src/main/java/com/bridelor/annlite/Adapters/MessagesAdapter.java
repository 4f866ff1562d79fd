/*
 * Lists messages from MessagesFragment and draws unread ones, with read status 0, in bold. Tapping
 * a row marks an unread message as read in the shared list, redraws, asks the fragment to record
 * the change by message id, and then opens the message in the fragment's dialog. The adapter holds
 * the caller's list directly, so changes made on either side show up after the next notify.
 */
package com.bridelor.annlite.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelor.annlite.R;
import com.bridelor.annlite.Views.Fragments.MessagesFragment;

import java.util.ArrayList;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.AnnMessagesViewHolder> {

    private Context context;
    private ArrayList<MessagesFragment.AnnMessage> dataList;
    private MessagesFragment fragment;

    public MessagesAdapter(Context context, ArrayList<MessagesFragment.AnnMessage> dataList,MessagesFragment fragment) {
        this.context = context;
        this.dataList = dataList;
        this.fragment=fragment;
    }

    @Override
    public AnnMessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_message, parent, false);
        return new AnnMessagesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnnMessagesViewHolder holder, int position) {
        // Both typefaces are set on every bind because holders are recycled; without the else
        // branch, a read row could stay bold from an earlier unread one.
        if (dataList.get(position).getReadStatus() == 0) {
            holder.txtMessageSubject.setTypeface(null, Typeface.BOLD);
            holder.txtMessageBody.setTypeface(null, Typeface.BOLD);
        } else {
            holder.txtMessageSubject.setTypeface(null, Typeface.NORMAL);
            holder.txtMessageBody.setTypeface(null, Typeface.NORMAL);
        }
        holder.txtMessageSubject.setText(dataList.get(position).getSubject());
        holder.txtMessageBody.setText(dataList.get(position).getMessage());

        // A new listener is attached on each bind and captures this bind's position.
        holder.lytAnnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first tap on an unread message changes its status; later taps just
                // reopen the dialog.
                if (dataList.get(position).getReadStatus() == 0) {
                    dataList.get(position).setReadStatus(1);
                    // Redraws before the fragment call, so the row turns to normal weight right
                    // away.
                    notifyDataSetChanged();
                    fragment.updateMessageStatus(dataList.get(position).getMessageId());
                }
                fragment.showMessageDialog(dataList.get(position).getSubject(), dataList.get(position).getMessage());
            }
        });
    }

    @Override
    public int getItemCount() {
        // dataList must be non-null; the constructor does not substitute an empty list.
        return dataList.size();
    }

    public class AnnMessagesViewHolder extends RecyclerView.ViewHolder {

        private TextView txtMessageSubject;
        private TextView txtMessageBody;
        private LinearLayout lytAnnMessage;

        public AnnMessagesViewHolder(View itemView) {
            super(itemView);
            txtMessageSubject = itemView.findViewById(R.id.txt_message_subject);
            txtMessageBody = itemView.findViewById(R.id.txt_message_body);
            lytAnnMessage = itemView.findViewById(R.id.lyt_ann_message);
        }
    }
}
