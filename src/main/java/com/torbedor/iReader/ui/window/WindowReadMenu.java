/*
 * Shows the reader's bottom bar with an add-to-bookshelf label, a like button with its count, and
 * a menu entry, and forwards taps to a MenuListener. Only the constructor that takes a listener
 * sets one; without it every tap is ignored, as are taps that Util.inQuickClick flags. Displayed
 * state is pushed in through setData or the two refresh methods, which need build to have found
 * the views first. The like state is kept in voted so a tap can request its opposite, and the
 * bookshelf label text itself decides whether an add tap is forwarded.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.Util;

public class WindowReadMenu extends WindowBase implements View.OnClickListener
{
    private LinearLayout menuLayout;
    private LinearLayout likeLayout;
    private TextView addBkView;
    private TextView likeText;
    private ImageView likeIcon;
    /**
     * Last vote state passed to refreshVoteView; a like tap asks the listener for the opposite.
     */
    private boolean voted;
    private View bottomLayout;

    private MenuListener menuListener;

    public WindowReadMenu(Context context)
    {
        super(context);
    }

    public WindowReadMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WindowReadMenu(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The only constructor that sets menuListener; windows made with the others ignore all taps.
     */
    public WindowReadMenu(Activity context, MenuListener listener)
    {
        super(context);
        menuListener = listener;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void build(int dialogId)
    {
        super.build(dialogId);
        enableAnimation();
        ViewGroup bottomView = (ViewGroup) layoutInflater.inflate(R.layout.pop_adjust_bottom, null);
        // The left inset comes from DisplayConfig; the other sides get no padding.
        bottomView.setPadding(DisplayConfig.getLeftPadding(), 0, 0, 0);
        // Assigned before setReadTheme, which paints this view's background.
        bottomLayout = bottomView;
        addButtom(bottomView, 0);
        setReadTheme();

        addBkView = bottomView.findViewById(R.id.tvAddBk);
        menuLayout = bottomView.findViewById(R.id.ll_menu);
        likeLayout = bottomView.findViewById(R.id.ll_like);
        likeIcon = bottomView.findViewById(R.id.iv_like);
        likeText = bottomView.findViewById(R.id.tv_like);

        addBkView.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
    }

    /**
     * Left empty, so this hook changes nothing; the bar's background comes from setReadTheme.
     */
    @Override
    protected void applyDefaultBottomBackground()
    {

    }

    public boolean isBottomLayoutVisible()
    {
        // bottomLayout is set in build, so this must not be called before it.
        return bottomLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected boolean isTouchInside(float x, float y)
    {
        return super.isTouchInside(x, y);
    }

    @Override
    public void onClick(View v)
    {
        if (Util.inQuickClick())
            return;
        if (menuListener == null)
            return;
        if (v == menuLayout)
        {
            menuListener.onMenuClick();
        }
        else if (v == likeLayout)
        {
            // voted only changes when refreshVoteView is called, so the caller must refresh after
            // handling the vote or the next tap sends the same value again.
            menuListener.onVoteClick(!voted);
        }
        else if (v == addBkView)
        {
            String text = addBkView.getText().toString();
            // The label reads 已加书架 only after refreshAddBK(true), so a book already on the shelf
            // does not trigger another add.
            if ("已加书架".equals(text))
            {
                return;
            }
            menuListener.onAddBKClick();
        }
    }

    public void refreshAddBK(boolean add)
    {
        if (add)
        {
            addBkView.setTextColor(getResources().getColor(R.color.color_59FF6D00));
            addBkView.setText("已加书架");
        }
        else
        {
            addBkView.setTextColor(getResources().getColor(R.color.color_FF6D00));
            addBkView.setText("加入书架");
        }
    }

    public void refreshVoteView(String vote, boolean voted)
    {
        this.voted = voted;
        // A count of "0" shows the word 点赞 instead of a number; any other string, such as "12", is
        // shown as given.
        if ("0".equals(vote))
            likeText.setText("点赞");
        else
            likeText.setText(String.valueOf(vote));
        if (voted)
        {
            likeText.setTextColor(getResources().getColor(R.color.color_FF6D00));
            likeIcon.setImageResource(R.drawable.voted);
        }
        else
        {
            likeText.setTextColor(getResources().getColor(R.color.color_222222));
            likeIcon.setImageResource(R.drawable.vote);
        }
    }

    /**
     * Needs build to have run first, since both refreshes write to views found there.
     */
    public void setData(boolean add, String voteText, boolean votedLocal)
    {
        refreshAddBK(add);
        refreshVoteView(voteText, votedLocal);
    }

    public void setReadTheme()
    {
        ReadColorSupportUtil.setBackground(bottomLayout);
    }

    public interface MenuListener
    {
        void onMenuClick();

        void onVoteClick(boolean like);

        void onAddBKClick();
    }

}
