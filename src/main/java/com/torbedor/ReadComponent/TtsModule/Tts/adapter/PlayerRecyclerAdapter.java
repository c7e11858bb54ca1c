/*
 * Feeds the player screen's RecyclerView with PlayInfo items. Each item's holder-type string
 * becomes a view type, and each view type becomes a holder: 1 makes the header holder, 3 the
 * recommendation holder, and anything else an empty View. Full binds and payload binds both go to
 * BaseHolder.bindHolder, and recycled holders get clearData so per-row work such as the header's
 * blur job stops. Neither addData nor setData notifies the RecyclerView, so a refresh has to be
 * requested separately.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.PlayInfo;
import com.torbedor.ReadComponent.TtsModule.Tts.holder.BaseHolder;
import com.torbedor.ReadComponent.TtsModule.Tts.holder.PlayerRecommendHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerRecyclerAdapter extends AbsAdapter<PlayInfo> {
    private Context context;
    private BasePresenter presenter;
    /**
     * Maps holder-type strings to view-type numbers; these numbers have to match the cases in
     * onCreateViewHolder.
     */
    private Map<String, Integer> typeMap;
    private List<PlayInfo> items;

    public PlayerRecyclerAdapter(Context context, BasePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        initTypeMap();
    }

    private void initTypeMap() {
        typeMap = new HashMap<>();
        typeMap.put("type_player_header", 1);
        typeMap.put("type_player_recommend", 3);
    }

    /**
     * Appends the given items, creating the list on first use; the elements are added to this
     * adapter's own list, not to the caller's.
     */
    public void addData(List<PlayInfo> data) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(data);
    }


    public List<PlayInfo> getData() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        PlayInfo data = items.get(position);
        // Items with no holder type fall back to the default view type, which onCreateViewHolder
        // turns into an empty placeholder View.
        if (data != null && !TextUtils.isEmpty(data.getHolderType())) {
            return typeMap.get(data.getHolderType());
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseHolder) {
            PlayInfo data = items.get(position);
            ((BaseHolder) holder).bindHolder(data, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 3: {
                PlayerRecommendHolder recommendLayout = new PlayerRecommendHolder(context, presenter);
                return recommendLayout;
            }
            case 1: {

                PlayerHeaderHolder headerHolder = new PlayerHeaderHolder(context, presenter);

                return headerHolder;

            }
            default:
                return new BaseHolder<>(new View(parent.getContext()));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BaseHolder) {
            ((BaseHolder) holder).clearData();
        }
    }

    /**
     * Replaces the list by reference, so later changes to the caller's list show through here.
     */
    @Override
    public void setData(List<PlayInfo> data) {
        this.items = data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload means a partial refresh through the holder's payload overload;
        // otherwise a full bind runs.
        if (payloads != null && !payloads.isEmpty()) {
            if (holder instanceof BaseHolder) {
                ((BaseHolder) holder).bindHolder(items.get(position), position, payloads);
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }
}
