/*
 * Binds a list of EventRow values to RecyclerView rows built from the activity_events_list_row
 * layout, and forwards row taps to one optional listener. RecyclerView calls onCreateViewHolder to
 * inflate a row and look up its five views once, then calls onBindViewHolder to fill those views
 * from the EventRow at a position. Clicks flow from the holder to the listener set by
 * setOnItemClickListener. The adapter keeps the caller's list by reference, so edits to that list
 * show only after the caller notifies the adapter.
 */
package com.selsavik.calendarwidget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavik.calendarwidget.R;
import com.selsavik.calendarwidget.f01_my_classes.EventRow;

import java.util.ArrayList;

/**
 * Adapter used to display a list of events.
 *
 */
public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventViewHolder> {

    /**
     * This is the caller's own list, not a copy; getItemCount, onBindViewHolder and getItemId all
     * index into it.
     */
    ArrayList<EventRow> items;
    private LayoutInflater inflater;

    private OnItemClickListener listener;

    public EventListAdapter(Context context, ArrayList<EventRow> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each row field is read by position. The subtitle is shown in parentheses, so "10:00" becomes
     * "(10:00)". One color tints both the rounded background, drawn at alpha 180 of 255, and the
     * icon.
     */
    @Override
    public void onBindViewHolder(EventViewHolder viewHolder, int position) {
        // load the model and set the entries

        String title = items.get(position).title;
        String subtitle = items.get(position).subtitle;
        int color = items.get(position).color;
        String rruleText = items.get(position).rruleText;

        viewHolder.titleView.setText(title);
        viewHolder.timeView.setText("(" + subtitle + ")");
        viewHolder.backgroundView.setColorFilter(color);
        viewHolder.backgroundView.setImageAlpha(180);
        viewHolder.iconView.setColorFilter(color);
        viewHolder.rruleView.setText(rruleText);

    }


    @Override
    public long getItemId(int position) {
        // Returns the EventRow's own id rather than the position.
        return items.get(position).id;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // row's layout params resolve against it.
        View view = inflater.inflate(R.layout.activity_events_list_row, parent, false);
        return new EventViewHolder(view);
    }

    // ViewHolder holding the views of one row
    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView timeView;
        ImageView backgroundView;

        ImageView iconView;
        TextView rruleView;

        EventViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvEventName);
            timeView = (TextView) itemView.findViewById(R.id.tv_time_only);
            backgroundView = (ImageView) itemView.findViewById(R.id.list_item_background_rounded);
            rruleView = (TextView) itemView.findViewById(R.id.rrule_textview);
            iconView = (ImageView) itemView.findViewById(R.id.list_icon);
            // The holder is the row's click listener, so a row inflated once keeps the same
            // listener across rebinds.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // inform the listener about the click
            if (listener != null) {
                // The position is read at click time, so it reflects the row's current place; it
                // can be RecyclerView.NO_POSITION (-1) while layout updates are pending.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    // Callback interface for row clicks
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
