/*
 * Base for RecyclerView adapters whose subclasses must accept a replacement item list through
 * setData.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AbsAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract void setData(List<T> list);

}
