/*
 * Wraps another RecyclerView adapter and passes item count, view types, holder creation and both
 * bind calls straight to it. With a null inner adapter, the count is 0 and bind calls do nothing.
 * The RecyclerView observes this wrapper, so data changes have to be signalled through the
 * wrapper's notify methods.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TTSRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private RecyclerView.Adapter innerAdapter;

    public TTSRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    @Override
    public int getItemCount() {
        // A null inner adapter counts as empty, so the RecyclerView asks for no positions.
        return innerAdapter == null ? 0 : innerAdapter.getItemCount();
    }


    @Override
    public int getItemViewType(int position) {
        // View types come from the inner adapter, so the holders it creates match the types it
        // binds.
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (innerAdapter != null) {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (innerAdapter != null) {
            // Holders are created by the inner adapter; this wrapper adds none of its own.
            viewHolder = innerAdapter.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (innerAdapter != null) {
            // Passes the payloads on so the inner adapter can do partial rebinds.
            innerAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * A plain holder around an item view with no extra state.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
