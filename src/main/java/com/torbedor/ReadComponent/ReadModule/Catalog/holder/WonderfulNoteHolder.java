/*
 * Shows one note row in the catalog's note list and handles its clicks. bindHolder copies a Note
 * into the views, then calls configColor, which tints text and dividers from the reading font
 * color and tints the badges with a mask derived from the background color. A like click first
 * checks the network, then updates the views at once, then sends the request. The server reply is
 * handled on the main thread: success flips the note's liked state and count, and failure restores
 * the views from the unchanged note. configColor also sets mLikeCntNormalColor, which the like
 * methods read, so a bind must come before any like click.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.ReadModule.Catalog.UIChapListNoteManager;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.Note;
import com.torbedor.iReader.idea.bean.Quotation;
import com.torbedor.iReader.idea.bean.User;
import com.torbedor.iReader.idea.bean.NoteListItem;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.ui.view.widget.FixedImageView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WonderfulNoteHolder extends BaseHolder<NoteListItem> implements View.OnClickListener {
    private int mReadFontColor; // 正文文本颜色，其余文本颜色由此派生
    private int mReadBgColor; // 背景色，用于生成图标遮罩色
    private int mLikeCntNormalColor; // 点赞数未点亮时的颜色
    /**
     * Set by bindHolder only when the item is a Note; stays null until then, and the click paths
     * check it before use.
     */
    private Note mWonderfulNote;
    /**
     * Only assigned when a manager is passed; eventClick reads it without a null check.
     */
    private BaseBook mBook;

    /**
     * Bound to the main looper so that the HTTP reply handlers can change views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private View mHeaderRoot;

    private ImageView mVipView;
    private ImageView mLikeIconView;

    private TextView mUserNameView;
    private TextView mLevelView;
    private TextView mDateView;
    private TextView mNoteContentView;
    private TextView mChapterNameView;
    private TextView mQuotationView;
    private TextView mReplyCntView;
    private TextView mLikeCntView;
    private TextView mLikePlusView;

    private FixedImageView mAuthorTagView;

    private View mLikeRootView;
    private View mReplyRootView;

    private View mDividerView;
    private View mDividerVerticalView;

    /**
     * With a null manager, both colors stay 0; configColor then keeps the layout's own colors and
     * applies no mask.
     */
    public WonderfulNoteHolder(Context context, UIChapListNoteManager noteManger) {
        this(context, View.inflate(context, R.layout.wonderful_note_item_layout, null));
        if (noteManger != null) {
            mBook = noteManger.getBook();
            mReadFontColor = noteManger.getReadFontColor();
            mReadBgColor = noteManger.getReadBgColor();
        }
    }

    public WonderfulNoteHolder(Context context, View view) {
        super(context, view);
    }

    /**
     * 创建ViewHolder，通过findViewById 赋值
     */
    @Override
    protected void createHolder(View rootView) {
        // Clicks on the whole row, header, reply area and like area all go to onClick, which tells
        // them apart by view identity.
        mView.setOnClickListener(this);

        mHeaderRoot = rootView.findViewById(R.id.brief_info);
        mHeaderRoot.setOnClickListener(this);

        mUserNameView = rootView.findViewById(R.id.name);
        mVipView = rootView.findViewById(R.id.vip);
        mLevelView = rootView.findViewById(R.id.level);
        mDateView = rootView.findViewById(R.id.date);
        mAuthorTagView = rootView.findViewById(R.id.is_author);

        mNoteContentView = rootView.findViewById(R.id.content);
        mChapterNameView = rootView.findViewById(R.id.chapter_name);
        mQuotationView = rootView.findViewById(R.id.quotation);

        mReplyRootView = rootView.findViewById(R.id.reply_root);
        mReplyRootView.setOnClickListener(this);
        mReplyCntView = rootView.findViewById(R.id.reply_count);

        mLikeRootView = rootView.findViewById(R.id.like_root);
        mLikeRootView.setOnClickListener(this);
        mLikeIconView = rootView.findViewById(R.id.like_icon);
        mLikeCntView = rootView.findViewById(R.id.like_count);
        mLikePlusView = rootView.findViewById(R.id.like_count_plus);

        mDividerView = rootView.findViewById(R.id.divider);
        mDividerVerticalView = rootView.findViewById(R.id.vertical_divider);
    }

    private void go2NoteDetail() {
        if (mWonderfulNote == null || mContext == null) {
            return;
        }
        if (mContext instanceof Activity) {
        }
    }

    private void clickLike() {
        // A net type of -1 is treated as offline; the toast depends on the current liked state,
        // and neither the note nor the views change.
        if (mWonderfulNote != null && DeviceInforPlugin.getNetTypeImmediately(AppState.getAppContext()) == -1) {
            if (mWonderfulNote.isLiked()) {
                PluginBridge.showToast(R.string.detail_vote_cancel_fail);
            } else {
                PluginBridge.showToast(R.string.detail_vote_fail);
            }
            return;
        }
        if (mWonderfulNote != null) {
            // The views change before the request is sent so feedback is immediate; updateLikeUI
            // also disables the like area until a reply arrives.
            updateLikeUI();
            sendLikeRequest();
        }
    }

    private void sendLikeRequest() {
        // Without a circle there is no circleId to send, so the preview is undone right away and
        // the like area is clickable again.
        if (mWonderfulNote.getCircle() == null) {
            restoreLikeUI();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("circleId", mWonderfulNote.getCircle().getCircleCode());
        map.put("topicId", mWonderfulNote.getId() + "");
        AccountTask.addSignParam(map);
        HttpChannel channel = new HttpChannel();

        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, final Object param) {
                // Re-enabled for every event the channel reports, including events other than 5
                // and 0, which otherwise change nothing.
                mLikeRootView.setClickable(true);
                // Event 5 with a payload is treated as the response body and parsed on the main
                // thread; event 0 reverts the preview.
                if (event == 5 && param != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject((String) param);
                                // optInt gives 0 when "code" is absent or not numeric, so such a
                                // body is also handled as success.
                                int returnCode = object.optInt("code");
                                if (returnCode == 0) {
                                    sendLikeRequestSuccess();
                                } else {
                                    restoreLikeUI();
                                }
                            } catch (JSONException e) {
                                LogUtil.e(e);
                                restoreLikeUI();
                            }
                        }
                    });
                } else if (event == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            restoreLikeUI();
                        }
                    });
                }
            }
        });
        channel.getUrlString(UrlBuilder.appendURLParamNoSign(UrlBuilder.URL_LIKE_IDEA), map);
    }

    /**
     * Applies the toggle to the model only after the server accepts it; the views already show the
     * new state from updateLikeUI. For example, liked with 5 likes becomes not liked with 4.
     */
    private void sendLikeRequestSuccess() {
        if (mWonderfulNote.isLiked()) {
            mWonderfulNote.setLiked(false);
            AppState.showToast(R.string.detail_vote_cancel_success);
            mWonderfulNote.setLikeNum(mWonderfulNote.getLikeNum() - 1);
        } else {
            mWonderfulNote.setLiked(true);
            AppState.showToast(R.string.detail_vote_success);
            mWonderfulNote.setLikeNum(mWonderfulNote.getLikeNum() + 1);
        }
    }

    /**
     * Previews the result from the note's current, unconfirmed state. If the note is liked, the
     * count drops by one in the normal color; otherwise it rises by one in the accent color and
     * the "+" label animates. For example, 12 likes not liked shows 13.
     */
    private void updateLikeUI() {
        // 点击一次后暂时失效，避免快速点击，请求返回后恢复
        mLikeRootView.setClickable(false);

        if (mWonderfulNote.isLiked()) {
            mLikeCntView.setTextColor(mLikeCntNormalColor);
            mLikeCntView.setText(Util.getFormatNum(mWonderfulNote.getLikeNum() - 1));
        } else {
            mLikePlusView.setVisibility(View.VISIBLE);
            mLikeCntView.setVisibility(View.VISIBLE);
            mLikeCntView.setTextColor(AppState.getResources().getColor(R.color.color_common_text_accent));
            mLikeCntView.setText(Util.getFormatNum(mWonderfulNote.getLikeNum() + 1));

            // Over 300 ms the plus label rises 20 dp and fades out; at value 0.5 it sits 10 dp up
            // with alpha 0.5.
            int dis = Util.dipToPixel(AppState.getAppContext(), 20);
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mLikePlusView.setTranslationY(-dis * (float) animation.getAnimatedValue());
                    mLikePlusView.setAlpha(1 - (float) animation.getAnimatedValue());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE rather than GONE, so the label keeps its space and the row does
                    // not reflow.
                    mLikePlusView.setVisibility(View.INVISIBLE);
                }
            });
            animator.start();
        }
    }

    /**
     * Only runs on failure paths, where the note is still unchanged, so redrawing from it undoes
     * the preview. The count is hidden when it is zero, and the color follows the liked flag.
     */
    private void restoreLikeUI() {
        mLikeRootView.setClickable(true);
        if (mWonderfulNote.getLikeNum() > 0) {
            mLikeCntView.setText(Util.getFormatNum(mWonderfulNote.getLikeNum()));
            mLikeCntView.setVisibility(View.VISIBLE);
        } else {
            mLikeCntView.setVisibility(View.GONE);
        }
        mLikeCntView.setTextColor(mWonderfulNote.isLiked()
                ? AppState.getResources().getColor(R.color.color_common_text_accent) : mLikeCntNormalColor);
    }

    /**
     * Keeps the background's RGB and scales its alpha to 30 percent; the compound assignment
     * truncates to an int. For example, 0xFF202020 gives alpha 76 (0x4C), so 0x4C202020. A
     * background of 0 returns 0, which means no mask.
     */
    private int generateMaskColor() {
        if (mReadBgColor != 0) {
            int alpha = mReadBgColor >>> 24;
            alpha *= 0.3f;
            int color = (alpha << 24) + (mReadBgColor & 0x00ffffff);
            return color;
        }
        return mReadBgColor;
    }

    @Override
    protected void configColor() {
        // Alpha levels taken from the font alpha are 10 percent for dividers, 70 percent for
        // names, chapter, reply and like counts, and 50 percent for the date and quotation. For
        // example, 0xFF333333 gives a name color of 0xB2333333 (178), a date color of 0x7F333333
        // (127) and a divider color of 0x19333333 (25).
        if (mReadFontColor != 0) {
            float alpha = mReadFontColor >>> 24;
            int dividerColor = ((int) (alpha * 0.1f) << 24) + (mReadFontColor & 0x00FFFFFF);
            int nameColor = ((int) (alpha * 0.7f) << 24) + (mReadFontColor & 0x00FFFFFF);
            int dateColor = ((int) (alpha * 0.5f) << 24) + (mReadFontColor & 0x00FFFFFF);

            mUserNameView.setTextColor(nameColor);
            mDateView.setTextColor(dateColor);
            mNoteContentView.setTextColor(mReadFontColor);
            mChapterNameView.setTextColor(nameColor);
            mQuotationView.setTextColor(dateColor);
            mReplyCntView.setTextColor(nameColor);
            mLikeCntView.setTextColor(nameColor);
            mDividerView.setBackgroundColor(dividerColor);
            mDividerVerticalView.setBackgroundColor(dividerColor);

            // Remembered so the like methods can return the count to this color when it is not
            // liked.
            mLikeCntNormalColor = nameColor;
        } else {
            // With no font color, the layout's current like count color becomes the normal color.
            mLikeCntNormalColor = mLikeCntView.getCurrentTextColor();
        }
        int maskColor = generateMaskColor();
        if (maskColor != 0) {
            mVipView.setColorFilter(maskColor);
            mAuthorTagView.setColorFilter(maskColor);

            Drawable drawable = mLevelView.getBackground();
            if (drawable != null) {
                // SRC_ATOP tints only the drawn pixels of the level badge background, keeping its
                // shape.
                drawable.setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
                mLevelView.setBackgroundDrawable(drawable);
            }
            // Tints the "LV" glyphs themselves as well, since the background filter does not reach
            // the text.
            mLevelView.getPaint().setColorFilter(new PorterDuffColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP));
        }
    }

    private void go2PersonalCenter() {
        if (mWonderfulNote == null || mContext == null) {
            return;
        }
        // The author's name, avatar and avatar frame are collected only for an Activity context
        // and a note with a user.
        if (mContext instanceof Activity && mWonderfulNote.getUser() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("userName", mWonderfulNote.getUser().getName());
            bundle.putString("userIcon", mWonderfulNote.getUser().getAvatar());
            bundle.putString("avatarFrame", mWonderfulNote.getUser().getAvatarFrame());
        }
    }

    /**
     * Works out the note's rank among notes from the adapter position. Local ideas occupy rows
     * ahead of it, and one more row is subtracted. For example, position 5 with 2 local ideas
     * gives pos 2, and position 5 with none gives pos 4. blockPos is 0 with no local ideas and
     * otherwise count + 1, so 3 for 2 ideas.
     */
    private void eventClick() {
        int pos;
        ArrayList<LocalIdeaBean> ideas = mBook.getLocalIdeas();
        if (ideas == null || ideas.size() == 0) {
            pos = mPosition;
        } else {
            pos = mPosition - ideas.size();
        }
        pos--;

        int blockPos = ideas == null || ideas.size() == 0 ? 0 : ideas.size() + 1;
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "read_note");
        map.put("page_name", "\u9605\u8bfb\u9875\u76ee\u5f55\u60f3\u6cd5");
        map.put("page_key", String.valueOf(mBook.getBookItem().mBookID));
        map.put("cli_res_type", "note");
        map.put("cli_res_name", "");
        map.put("cli_res_id", String.valueOf(mWonderfulNote.getId()));
        map.put("cli_res_pos", String.valueOf(pos));
        map.put("block_type", "note");
        map.put("block_name", "\u7cbe\u5f69\u60f3\u6cd5");
        map.put("block_id", mWonderfulNote.getCircle() == null ? "" : mWonderfulNote.getCircle().getCircleCode());
        map.put("block_pos", String.valueOf(blockPos));
    }

    /**
     * 界面显示数据
     */
    @Override
    public void bindHolder(NoteListItem bean, int position) {
        super.bindHolder(bean, position);
        // Items that are not a Note are skipped, leaving the views and mWonderfulNote as they were
        // from the last bind.
        if (bean == null || !(bean instanceof Note)) {
            return;
        }
        mWonderfulNote = (Note) bean;
        // Without a user, the name is cleared and both badges are hidden so a recycled row shows
        // nothing stale.
        if(mWonderfulNote.getUser() != null) {
            User user = mWonderfulNote.getUser();
            mUserNameView.setText(user.getNick());
            if (user.isVip()) {
                mVipView.setVisibility(View.VISIBLE);
            } else {
                mVipView.setVisibility(View.GONE);
            }
            // A level of 0 or below hides the badge; level 3 shows "LV3".
            if (user.getLevel() > 0) {
                mLevelView.setText("LV" + user.getLevel());
                mLevelView.setVisibility(View.VISIBLE);
            } else {
                mLevelView.setVisibility(View.GONE);
            }
        } else {
            mUserNameView.setText(null);
            mVipView.setVisibility(View.GONE);
            mLevelView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mWonderfulNote.getTs())) {
            mDateView.setText(mWonderfulNote.getTs());
            mDateView.setVisibility(View.VISIBLE);
        } else {
            // The date and the author tag use INVISIBLE, keeping their space; the counts and
            // badges use GONE.
            mDateView.setVisibility(View.INVISIBLE);
        }
        if (mWonderfulNote.isAuthor()) {
            mAuthorTagView.setVisibility(View.VISIBLE);
        } else {
            mAuthorTagView.setVisibility(View.INVISIBLE);
        }


        // A non-null remarkFormat takes priority over the plain content.
        mNoteContentView.setText(mWonderfulNote.remarkFormat == null ? mWonderfulNote.getContent() : mWonderfulNote.remarkFormat);
        if (mWonderfulNote.getExt() != null && mWonderfulNote.getExt().getNote() != null) {
            Quotation quotation = mWonderfulNote.getExt().getNote();
            // The chapter name is wrapped by the book_brackets format string; both texts are
            // cleared when there is no quotation, to avoid stale text in recycled rows.
            mChapterNameView.setText(String.format(mContext.getResources().getString(R.string.book_brackets), quotation.getChapterName()));
            mQuotationView.setText(quotation.getSummary());
        } else {
            mChapterNameView.setText(null);
            mQuotationView.setText(null);
        }
        if (mWonderfulNote.getLikeNum() > 0) {
            mLikeCntView.setText(Util.getFormatNum(mWonderfulNote.getLikeNum()));
            mLikeCntView.setVisibility(View.VISIBLE);
        } else {
            mLikeCntView.setVisibility(View.GONE);
        }
        if (mWonderfulNote.getReplyNum() > 0) {
            mReplyCntView.setText(Util.getFormatNum(mWonderfulNote.getReplyNum()));
            mReplyCntView.setVisibility(View.VISIBLE);
        } else {
            mReplyCntView.setVisibility(View.GONE);
        }
        // Runs last so the colors apply to freshly set views; it also resets the like count color
        // regardless of the liked flag.
        configColor();
    }

    @Override
    public void onClick(View v) {
        // The whole row and the reply area both open the detail; only a row click also gathers the
        // click event.
        if (v == mView) {
            go2NoteDetail();
            eventClick();
        } else if (v == mHeaderRoot) {
            go2PersonalCenter();
        } else if (v == mLikeRootView) {
            clickLike();
        } else if (v == mReplyRootView) {
            go2NoteDetail();
        }
    }
}
