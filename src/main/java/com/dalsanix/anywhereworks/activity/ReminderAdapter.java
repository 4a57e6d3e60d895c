/*
 * RecyclerView adapter for ChatActivity's reminder list. It picks a row layout and a row height
 * from the number of reminders. It paints the row at selectedPosition white and every other row
 * with the hover colour. The list reference passed in is kept as is, so later changes to it show
 * once the adapter is notified.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ReminderJDO;

import java.util.ArrayList;
import java.util.List;

final class ReminderAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called; the caller
     * must then notify the adapter to repaint.
     */
    private int selectedPosition;
    private List<ReminderJDO> reminders;

    ReminderAdapter(ChatActivity chatActivity, ArrayList arrayList) {
        this.reminders = arrayList;
        this.context = chatActivity;
    }

    final void setSelectedPosition(int i) {
        this.selectedPosition = i;
    }

    @Override
    public int getItemCount() {
        return this.reminders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ReminderViewHolder reminderViewHolder = (ReminderViewHolder) viewHolder;
        // Heights are raw pixel values written into the existing params: 160 for one reminder, 70
        // for two, and 40 for three or four; with five or more, the inflated height is kept.
        if (this.reminders.size() == 1) {
            ViewGroup.LayoutParams layoutParams = reminderViewHolder.rowView.getLayoutParams();
            layoutParams.height = 160;
            reminderViewHolder.rowView.setLayoutParams(layoutParams);
        } else if (this.reminders.size() == 2) {
            ViewGroup.LayoutParams layoutParams2 = reminderViewHolder.rowView.getLayoutParams();
            layoutParams2.height = 70;
            reminderViewHolder.rowView.setLayoutParams(layoutParams2);
        } else if (this.reminders.size() <= 4) {
            ViewGroup.LayoutParams layoutParams3 = reminderViewHolder.rowView.getLayoutParams();
            layoutParams3.height = 40;
            reminderViewHolder.rowView.setLayoutParams(layoutParams3);
        }
        if (i == this.selectedPosition) {
            reminderViewHolder.rowView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
        } else {
            reminderViewHolder.rowView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.f_bg_chatROW_hover));
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Three or more reminders use row_reminder, exactly two use row_reminder_3, and one or
        // zero use row_reminder_2; the count is read when a holder is created, so recycled holders
        // keep their layout if the list size changes.
        return new ReminderViewHolder(this.reminders.size() >= 3 ? LayoutInflater.from(this.context).inflate(R.layout.row_reminder, viewGroup, false) : this.reminders.size() == 2 ? LayoutInflater.from(this.context).inflate(R.layout.row_reminder_3, viewGroup, false) : LayoutInflater.from(this.context).inflate(R.layout.row_reminder_2, viewGroup, false));
    }

    final class ReminderViewHolder extends RecyclerView.ViewHolder {
        View rowView;

        ReminderViewHolder(View view) {
            super(view);
            // Every row layout must contain a view with id rowView, or binding fails on a null
            // rowView.
            this.rowView = view.findViewById(R.id.rowView);
        }
    }
}
