/*
 * Fills one list row from an idea item and reports when it is seen. bind stores the circle id,
 * page type and item, then sets the comment icon. It branches on the item's runtime type to fill
 * the texts and switch the level, lock and bottom-bar visibility. ExposeHelper asks
 * needExposeBySelf whether the row still needs reporting and calls onHolderExpose when it shows.
 * onHolderExpose marks the item and sends a tracking event with the stored circle id and page
 * type, so bind must have run before either call.
 */
package com.torbedor.iReader.newidea;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;

/**
 * One idea row. LocalIdeaBean rows hide level and bottom bar, ServerIdeaBean rows show like and comment
 * controls, other items keep the bottom bar only.
 */
class IdeaViewHolder extends RecyclerView.ViewHolder implements ExposeHelper.HolderExposeListener {

    NewLikeView likeView;

    /**
     * Shows the remark, cut to its max lines by EllipsizeTextView.
     */
    EllipsizeTextView commitContentView;

    TextView commentCountView;

    TextView levelView;

    ConstraintLayout bottomLayout;

    ImageView authorIcon;

    ImageView vipIcon;

    ImageView lockIcon;

    TextView userNameView;

    TextView timeView;

    View dividerView;

    /**
     * Item from the latest bind; the expose callbacks read it, so it changes as the holder is
     * recycled.
     */
    IdeaBean ideaItem;

    /**
     * Used only for the exposure tracking event.
     */
    String circleId;

    int pageType;

    public IdeaViewHolder(View itemView) {
        super(itemView);
        commitContentView = itemView.findViewById(R.id.txt_commit_context);
        likeView = itemView.findViewById(R.id.like_view);
        commentCountView = itemView.findViewById(R.id.txt_commit);
        bottomLayout = itemView.findViewById(R.id.rel_idea_bottom);
        vipIcon = itemView.findViewById(R.id.img_vip);
        userNameView = itemView.findViewById(R.id.txt_userName);
        levelView = itemView.findViewById(R.id.txt_level);
        dividerView = itemView.findViewById(R.id.new_idea_line);
        timeView = itemView.findViewById(R.id.txt_time);
        lockIcon = itemView.findViewById(R.id.img_lock);
        authorIcon = itemView.findViewById(R.id.img_author);
    }

    /**
     * Caller has already checked that item is a LocalIdeaBean. Name comes from the signed-in
     * account rather than the item, and the level text set here is hidden again by bind.
     */
    private void bindLocalIdea(IdeaBean item) {
        LocalIdeaBean localItem = (LocalIdeaBean) item;
        lockIcon.setVisibility(localItem.isPrivate() ? View.VISIBLE : View.GONE);
        commitContentView.setText(item.getRemarkFormat());
        AccountManager.getInstance().getUserType();

        AppPaths.getUsrHeadPicPath(AccountManager.getInstance().getUserAvatar());

        userNameView.setText(AccountManager.getInstance().getNickName());

        vipIcon.setVisibility(item.is_vip?View.VISIBLE:View.GONE);
        levelView.setText("LV" + item.level);
    }

    /**
     * The tag must be non-null. The prefix is added only when the formatted remark reads the same
     * as the raw remark; for example "好书" becomes "热门好书" with the border span over characters 0 to
     * 2.
     */
    private void bindHotRemark(ServerIdeaBean ideaItem){
        if(ideaItem.tag.equals("热门")) {
            if (ideaItem.getRemark().equals(ideaItem.getRemarkFormat().toString())) {
                String tempString = "热门" + ideaItem.getRemarkFormat();
                SpannableString mSpannableString = new SpannableString(tempString);
                int lineColor = Color.parseColor("#FFFA4A3E");
                int textColor = Color.parseColor("#FFFA4A3E");
                // Both colours are the same red; the last argument is 3 dp converted to pixels.
                RoundBorderSpan mRoundBorderSpan = new RoundBorderSpan(lineColor, textColor, Util.dipToPixel(3));
                mSpannableString.setSpan(mRoundBorderSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                commitContentView.setText(mSpannableString);
            } else {
                commitContentView.setText(ideaItem.getRemarkFormat());
            }
        }else{
            commitContentView.setText(ideaItem.getRemarkFormat());
        }

    }


    /**
     * extInfo must be non-null. Like state and count pass into likeView, which keeps writing them
     * back into this same bean on later taps.
     */
    private void bindIdea(IdeaBean item) {
        ServerIdeaBean ideaItem = (ServerIdeaBean) item;
        bindHotRemark(ideaItem);
        userNameView.setText(ideaItem.userName);

        vipIcon.setVisibility(ideaItem.extInfo.isVip?View.VISIBLE:View.GONE);
        levelView.setText("LV" + item.level);

        likeView.bindData(ideaItem,ideaItem.extInfo.liked,ideaItem.extInfo.likeCount);

        setCommentCount(ideaItem.commentCount);
        // Only authorType 1 shows the author badge.
        authorIcon.setVisibility(ideaItem.authorType==1?View.VISIBLE:View.GONE);
        timeView.setText(ideaItem.time);

    }

    /**
     * Same format as the like count: 10000 and up in w with one decimal, from 99500 up fixed at
     * "9.9w", 0 shows the label.
     */
    private void setCommentCount(long messageNum) {
        // For example, 12345 gives 1.2345 and shows "1.2w". Without the cap, 99999 would format as
        // "10.0w", and every count from 100000 up would run past "9.9w".
        if (messageNum >= 10000) {
            if (messageNum >= 99500) {
                commentCountView.setText("9.9w");
            } else {

                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                commentCountView.setText(decimalFormat.format(messageNum / 10000.0) + "w");
            }

        } else {
            commentCountView.setText(messageNum == 0 ? "评论" : String.valueOf(messageNum));
        }
    }

    /**
     * tag must be non-null; the last argument is "是" when the tag is "热门" and "否" otherwise.
     */
    public void PointUpload(ServerIdeaBean ideaItem){
        //用户行为埋点
        NewIdeaPoint.Companion.popWindow(circleId,String.valueOf(pageType), ideaItem.topic_id, ideaItem.tag.equals("热门") ? "是" : "否" );
    }

    public void bind(IdeaBean item,String circleId,int pageType){
        this.circleId = circleId;
        this.pageType = pageType;
        this.ideaItem = item;
        // setCompoundDrawables draws using the drawable's own bounds, so the icon is sized to 15
        // dp first.
        Drawable drawable = PluginBridge.getDrawable(R.mipmap.icon_comment);
        drawable.setBounds(0, 0, Util.dipToPixel(15), Util.dipToPixel(15));
        commentCountView.setCompoundDrawables(drawable,null,null,null);
        if(item instanceof LocalIdeaBean){
            bindLocalIdea(item);
            levelView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }else if(item instanceof ServerIdeaBean){
            bindIdea(item);
            levelView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            // The holder is reused, so a lock shown for an earlier local row has to be hidden
            // here.
            lockIcon.setVisibility(View.GONE);
        }else{
            levelView.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    void setDividerVisibility(int visibility){
        dividerView.setVisibility(visibility);
    }

    @Override
    public boolean needExposeBySelf() {
        // Reads the bound item, so bind must have run first.
        return ideaItem.needExpose();
    }

    @Override
    public void onHolderExpose(View view) {
        // Marks the item exposed before reporting. Only ServerIdeaBean items are reported.
        ideaItem.exposeState = 1;
        if (ideaItem instanceof ServerIdeaBean) {
            PointUpload((ServerIdeaBean) ideaItem);
        }
    }
}
