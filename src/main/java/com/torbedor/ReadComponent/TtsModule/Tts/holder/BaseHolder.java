/*
 * Base RecyclerView holder that keeps the item view, typed as T, in contentView along with an
 * optional presenter. The bind, clear and attach/detach hooks are empty here, for subclasses to
 * override.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.PlayInfo;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

public class BaseHolder<T extends View> extends RecyclerView.ViewHolder {

    public T contentView;
    public BasePresenter presenter;

    public BaseHolder(T itemView) {
        // The one-argument form leaves presenter null.
        this(itemView, null);
    }

    public BaseHolder(T itemView, BasePresenter presenter) {
        super(itemView);
        this.contentView = itemView;
        this.presenter = presenter;
        // createHolder runs inside this constructor. In a subclass override, the subclass's own
        // field initializers have not run yet, but contentView and presenter are already set.
        createHolder(itemView);
    }

    protected void createHolder(T itemView) {

    }

    public void bindHolder(PlayInfo bindObj, int position) {

    }

    public void bindHolder(PlayInfo bindObj, int position, List<Object> payloads) {

    }

    public void clearData() {

    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }
}
