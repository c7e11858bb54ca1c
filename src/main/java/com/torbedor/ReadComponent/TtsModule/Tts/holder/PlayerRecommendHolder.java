/*
 * Holder for the recommendation block on the TTS player page; it wraps a newly created
 * PlayerRecommendLayout. Binding fills the layout from a RecommendBean and routes item clicks to
 * the presenter, which opens the clicked item's url.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.holder;

import android.content.Context;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.PlayInfo;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.ReadComponent.TtsModule.Tts.TTSPlayerPresenter;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayerRecommendLayout;
import com.torbedor.iReader.ui.presenter.BasePresenter;

public class PlayerRecommendHolder extends BaseHolder<PlayerRecommendLayout> {
    private TTSPlayPage.RecommendBean recommendBean;

    public PlayerRecommendHolder(Context context, final BasePresenter presenter) {
       super(new PlayerRecommendLayout(context), presenter);
    }

    @Override
    public void bindHolder(PlayInfo bindObj, int position) {
        super.bindHolder(bindObj, position);
        // Binding is skipped, so the layout keeps any earlier data and listener, when the
        // presenter is missing, its view is detached, or the object is not a RecommendBean.
        if (presenter == null || !presenter.isViewAttached() || !(bindObj instanceof TTSPlayPage.RecommendBean)) {
            return;
        }
        recommendBean = (TTSPlayPage.RecommendBean) bindObj;
        contentView.bindData(recommendBean);
        // The listener casts presenter to TTSPlayerPresenter at click time. A presenter of another
        // type binds without error but throws ClassCastException on the first click.
        contentView.setOnItemClickListener(new PlayerRecommendLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, TTSPlayPage.RecommendItemBean itemBean) {
                ((TTSPlayerPresenter) presenter).jumpToUrl(itemBean.url);
            }
        });
    }
}
