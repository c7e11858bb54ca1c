/*
 * Horizontal row holding a 15 dp like icon and a count label that track one ServerIdeaBean's like
 * state. bindData copies the state from the bean and paints the view. startAnimator flips the
 * state. Liking runs a scale-in animation whose start callback vibrates, recolours, increments the
 * count and writes it into the bean. Unliking applies the reverse at once. Each change notifies
 * the StateChangeListener and the AnimationEndListener. bindData must run before startAnimator,
 * since both paths write into the bound bean.
 */
package com.torbedor.iReader.newidea;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.VibrateUtil;

import java.text.DecimalFormat;

/**
 * Icon plus count for one item's like state. startAnimator toggles it and writes the new state
 * back into the bound ServerIdeaBean.
 */
public class NewLikeView extends LinearLayout {

    private Context context;

    private ImageView likeIcon;
    private TextView likeCountView;
    /**
     * Local count, moved by one per toggle and mirrored into the bean as an int.
     */
    private long likeCount;
    /**
     * Built on the first toggle and reused afterwards.
     */
    private AnimatorSet likeAnimator;
    /**
     * Becomes true only when the like animation ends. A second tap during the animation neither
     * restarts it (isStarted) nor unlikes.
     */
    private boolean liked = false;
    private StateChangeListener stateChangeListener;
    private AnimationEndListener animationEndListener;

    /**
     * Bean that each toggle writes its state and count back into.
     */
    private ServerIdeaBean ideaBean;


    public NewLikeView(@NonNull Context context) {
        this(context, null);
    }


    public NewLikeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewLikeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        likeIcon = new ImageView(context);
        likeIcon.setImageResource(R.mipmap.icon_un_like);
        addView(likeIcon, new LayoutParams(Util.dipToPixel(context, 15), Util.dipToPixel(context, 15)));
        likeCountView = new TextView(context);
        likeCountView.setPadding(Util.dipToPixel(context, 4), 0, 0, 0);
        likeCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        likeCountView.setTextColor(getResources().getColor(R.color.color_4D171F2B));
        likeCountView.setGravity(Gravity.CENTER_VERTICAL);
        addView(likeCountView);

    }

    /**
     * From 10000 up the count shows in w with one decimal, e.g. 12345 gives "1.2w". From 99500 up
     * it is fixed at "9.9w". 0 shows the label instead of a number.
     */
    private void setLikeNum(long likeNum) {
        // 9999 shows "9999". 99999 would otherwise format as "10.0w", which is why the cap
        // applies.
        if (likeNum >= 10000) {
            if (likeNum >= 99500) {
                likeCountView.setText("9.9w");
            } else {

                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                likeCountView.setText(decimalFormat.format(likeNum / 10000.0) + "w");
            }

        } else {
            likeCountView.setText(likeNum == 0 ? "点赞" : String.valueOf(likeNum));
        }
    }

    /**
     * The internal state comes from data.extInfo while the display uses the parameters; the shown
     * caller passes those same extInfo values, so the two agree.
     */
    public void bindData(ServerIdeaBean data, boolean isLiked, long likeNum) {
        this.liked = data.extInfo.liked;
        this.likeCount = data.extInfo.likeCount;
        this.ideaBean = data;
        setLikeNum(likeNum);
        setStatus(isLiked);
    }

    public void setOnStateChange(StateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public void setOnAnimationEndListener(AnimationEndListener listener){
        this.animationEndListener = listener;
    }

    /**
     * Paints only; it does not change liked or likeCount.
     */
    public void setStatus(boolean isLiked) {
        if (isLiked) {
            likeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_liked));
            likeCountView.setTextColor(getResources().getColor(R.color.color_FFEA6464));

        } else {
            likeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_un_like));
            likeCountView.setTextColor(getResources().getColor(R.color.color_4D171F2B));

        }
    }

    public interface StateChangeListener {
        /**
         * Receives the state after the change together with the current local count.
         */
        void onSateChange(Boolean isLiked, Long likeCount);
    }

    public interface AnimationEndListener{
        void onAnimationEnd();
    }

    public void startAnimator() {
        if (likeAnimator == null) {
            likeAnimator = new AnimatorSet();
            likeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    VibrateUtil.startSimpleVibrate(context);
                    likeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_liked));
                    likeCountView.setTextColor(getResources().getColor(R.color.color_FFEA6464));
                    // Pre-increment: a count of 9 shows and stores 10.
                    setLikeNum(++likeCount);
                    ideaBean.extInfo.likeCount = (int)likeCount;
                    ideaBean.extInfo.liked = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    liked = true;
                    if (animationEndListener != null) {
                        animationEndListener.onAnimationEnd();
                    }
                }
            });
            // 缩放动画
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(likeIcon, "scaleX", new float[]{0f, 1f}).setDuration(150);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(likeIcon, "scaleY", new float[]{0f, 1f}).setDuration(150);
            // Pivots on the icon centre so it grows from the middle, using the icon's size at the
            // first toggle.
            likeIcon.setPivotX(likeIcon.getWidth() / 2);
            likeIcon.setPivotY(likeIcon.getHeight() / 2);

            likeAnimator.playTogether(scaleXAnim, scaleYAnim);
        }

        // Liked is still false right after start, so the unlike branch below cannot also run in
        // the same call.
        if (!liked && !likeAnimator.isStarted()) {//需要点赞
            likeAnimator.start();
            if (stateChangeListener != null) {
                stateChangeListener.onSateChange(true, likeCount);
            }
        }
        if (liked) {//取消点赞
            likeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_un_like));

            likeCountView.setTextColor(getResources().getColor(R.color.color_4D171F2B));
            // Pre-decrement: a count of 10 shows and stores 9.
            setLikeNum(--likeCount);
            ideaBean.extInfo.likeCount = (int)likeCount;
            ideaBean.extInfo.liked = false;
            liked = false;
            if (animationEndListener != null) {
                animationEndListener.onAnimationEnd();
            }
            if (stateChangeListener != null) {
                stateChangeListener.onSateChange(false, likeCount);
            }
        }
    }
}
