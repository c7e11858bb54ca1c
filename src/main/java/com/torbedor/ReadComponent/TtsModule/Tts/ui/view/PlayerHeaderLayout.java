/*
 * Builds the header of the text-to-speech player screen in code, with no XML layout. From top to
 * bottom it shows the book cover on a CoverDrawable background, a chapter title of up to two
 * lines, a row of rounded option buttons (voice selection, "真人讲书", "阅读原文"), and a card with a
 * cover thumbnail, the book name and a shelf/details button. All constructors lead to initView,
 * which builds and stores every child. bindData, setTextVoiceStatus and updateAddToShelfStatus
 * then restyle those stored views in place. Many children are public fields, so callers can change
 * them directly or match them against the view passed to the shared click listener.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;

public class PlayerHeaderLayout extends LinearLayout {
    /**
     * Computed once when the class loads, from the plugin application context, so that context
     * must exist before this class is first used. bindData only ever enlarges the cover from this
     * base size.
     */
    private static final int COVER_WIDTH = Util.dipToPixel(PluginBridge.getAppContext(), 122F);
    private static final int COVER_HEIGHT = Util.dipToPixel(PluginBridge.getAppContext(), 160.5F);

    public RelativeLayout bookViewContainer;
    public BookCoverView cover;

    /**
     * Text of the chapter being read, capped at two lines with an ending ellipsis.
     */
    public LineTextView chapterTitle;


    /**
     * Pill whose label is the current voice name; it is restyled by updateVoiceStatus.
     */
    public LinearLayout voiceButton;
    public LinearLayout humanReadButton;

    public LinearLayout readPageButton;


    public LinearLayout bookInfoLayout;
    public ImageView coverImage;
    public TextView bookNameView;
    public RelativeLayout shelfButton;
    public TextView bookDetailText;
    public TextView addToShelfText;

    /**
     * Public so callers can reach the drawable painted behind bookViewContainer.
     */
    public CoverDrawable coverBackground;

    private ImageView arrowIcon;
    /**
     * Label and icon inside voiceButton, kept so updateVoiceStatus can recolour them without
     * looking them up.
     */
    private TextView voiceStatusText;
    private ImageView voiceIcon;

    public PlayerHeaderLayout(Context context) {
        this(context, null);
    }

    public PlayerHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns the rounded card: a fixed 45dp row with a weighted left part (thumbnail and book
     * name) and a 70dp by 24dp shelf button on the right. The shelf button holds three children
     * whose visibility updateAddToShelfStatus switches.
     */
    private LinearLayout createBookInfoLayout(Context context) {
        int bookContainerHeight = Util.dipToPixel(context, 45);

        int arrowSize = Util.dipToPixel(context, 16);


        LinearLayout bookInfoBg = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LayoutParams bookInfoParams = new LayoutParams(-1, -2);
        bookInfoParams.leftMargin = Util.dipToPixel(context, 20);
        bookInfoParams.rightMargin = Util.dipToPixel(context, 20);
        bookInfoParams.topMargin = Util.dipToPixel(context, 28);
        bookInfoBg.setLayoutParams(bookInfoParams);
        bookInfoBg.setOrientation(LinearLayout.VERTICAL);
        int padding = Util.dipToPixel(context, 14);
        bookInfoBg.setPadding(padding, 0, padding, 0);
        bookInfoBg.setBackgroundDrawable(getBookInfoBg());

        LinearLayout bookInfoContainer = new LinearLayout(context);
        bookInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
        bookInfoContainer.setGravity(Gravity.CENTER_VERTICAL);
        bookInfoContainer.setLayoutParams(new LayoutParams(-1, bookContainerHeight));
        bookInfoBg.addView(bookInfoContainer);

        LinearLayout leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams params = new LayoutParams(this.getResources().getDimensionPixelSize(R.dimen.cover_in_title_row_width), this.getResources().getDimensionPixelSize(R.dimen.cover_in_title_row_height));
        params.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.cover_in_title_row_margin_right);
        params.gravity = Gravity.CENTER_VERTICAL;
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        coverImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cover_default));
        coverImage.setId(R.id.id_iv_cover_in_title_row);
        leftLayout.addView(coverImage, params);

        // Zero width with weight 1 lets the left part take whatever width the fixed shelf button
        // leaves, so a long book name is cut off with an ellipsis instead of pushing the button
        // out.
        LayoutParams leftLayoutParams = new LayoutParams(0, -1);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayoutParams.weight = 1.0F;
        leftLayout.setLayoutParams(leftLayoutParams);
        bookInfoContainer.addView(leftLayout);

        bookNameView = new TextView(context);
        bookNameView.setTextColor(getResources().getColor(R.color.item_h1_text_color));
        bookNameView.getPaint().setFakeBoldText(true);
        bookNameView.setTextSize(14F);
        bookNameView.setSingleLine();
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        bookNameView.setIncludeFontPadding(false);
        LayoutParams titleParams = new LayoutParams(-2, -2);
        bookNameView.setLayoutParams(titleParams);
        leftLayout.addView(bookNameView);


        shelfButton = new RelativeLayout(context);
        int addToShelfWidth = Util.dipToPixel(context, 70);
        int addToShelfHeight = Util.dipToPixel(context, 24);
        LayoutParams addToShelfParams = new LayoutParams(addToShelfWidth, addToShelfHeight);
        RelativeLayout.LayoutParams arrowParams;
        arrowIcon = new ImageView(context);
        arrowIcon.setId(R.id.id_play_controller_iv_arrow);
        arrowIcon.setVisibility(GONE);
        arrowIcon.setBackgroundResource(R.drawable.tts_arrow_next);
        arrowParams = new RelativeLayout.LayoutParams(arrowSize, arrowSize);
        arrowIcon.setLayoutParams(arrowParams);
        // The rules are added to the params object already set on the arrow, so they still apply
        // when it is laid out.
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shelfButton.addView(arrowIcon);


        bookDetailText = new TextView(context);
        bookDetailText.setTextColor(this.getResources().getColor(R.color.color_A6222222));
        bookDetailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        bookDetailText.setMaxLines(1);
        RelativeLayout.LayoutParams addToShelfTextParams = new RelativeLayout.LayoutParams(-2, -2);
        // Places the details text just left of the arrow; this needs the arrow's ID, which is set
        // above.
        addToShelfTextParams.addRule(RelativeLayout.LEFT_OF, arrowIcon.getId());
        addToShelfTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addToShelfTextParams.rightMargin = Util.dipToPixel(getContext(), 1);
        shelfButton.addView(bookDetailText, addToShelfTextParams);


        // Centred label shown instead of the details text and arrow when the book is not on the
        // shelf.
        addToShelfText = new TextView(context);
        addToShelfText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        addToShelfText.setMaxLines(1);
        addToShelfText.setTextColor(getResources().getColor(R.color.color_A6222222));
        RelativeLayout.LayoutParams addToShelfTextParams2 = new RelativeLayout.LayoutParams(-2, -2);
        addToShelfTextParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        addToShelfText.setLayoutParams(addToShelfTextParams2);
        shelfButton.addView(addToShelfText);

        bookInfoContainer.addView(shelfButton, addToShelfParams);
        return bookInfoBg;
    }

    /**
     * Builds one 100dp pill. When changeColor is true the icon goes after the label and is kept in
     * voiceIcon; otherwise it goes before the label. A given modelText is reused so the caller
     * keeps a handle on it, and a null one is replaced by a new TextView.
     */
    private LinearLayout createVoiceOption(int normalColor, String text, int iconRes, TextView modelText, boolean changeColor) {
        LinearLayout container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER);
        container.setPadding(0, Util.dipToPixel(8), 0, Util.dipToPixel(8));
        LinearLayout.LayoutParams layoutParams = new LayoutParams(Util.dipToPixel(100), LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins depend on the label. "阅读原文" gets a left margin, "真人讲书" none, and any other text,
        // including the null used for the voice button, gets a right margin. Three visible pills
        // are therefore 10dp apart, and 20dp remain between the outer two when the middle one is
        // hidden.
        if ("阅读原文".equals(text)) {
            layoutParams.leftMargin = Util.dipToPixel(10);
        } else if ("真人讲书".equals(text)) {

        } else {
            layoutParams.rightMargin = Util.dipToPixel(10);
        }
        container.setLayoutParams(layoutParams);
        container.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel(15), Color.parseColor("#0D000000")));

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(iconRes);
        LinearLayout.LayoutParams imageParams = new LayoutParams(Util.dipToPixel(12), Util.dipToPixel(12));
        if (changeColor) {
            imageParams.leftMargin = Util.dipToPixel(4);
        } else {
            imageParams.rightMargin = Util.dipToPixel(4);
        }
        imageView.setLayoutParams(imageParams);
        if (!changeColor) {
            container.addView(imageView, imageParams);
        }

        // Only the voice pill passes true here, so voiceIcon is set exactly once during initView;
        // updateVoiceStatus depends on it.
        if (changeColor) {
            voiceIcon = imageView;
        }

        if (modelText == null) {
            modelText = new TextView(getContext());
        }
        modelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        modelText.setTextColor(normalColor);
        modelText.setEllipsize(TextUtils.TruncateAt.END);
        // A null text leaves the voice label empty until updateVoiceStatus gets a non-empty name.
        modelText.setText(text);
        modelText.setIncludeFontPadding(false);
        container.addView(modelText);


        if (changeColor) {
            container.addView(imageView, imageParams);
        }

        return container;
    }

    private void initView(Context context) {
        int paddingRight = Util.dipToPixel(context, 20);
        int padding = Util.dipToPixel(context, 8);
        int padding2 = Util.dipToPixel(context, 4);

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setPadding(0, 0, 0, Util.dipToPixel(context, 24));

        FrameLayout bookInfoFrame = new FrameLayout(context);
        bookInfoFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(bookInfoFrame);

        // Reassigned to 12dp; from here on it is the left padding of the cover container.
        paddingRight = Util.dipToPixel(context, 12);
        int padding4 = Util.dipToPixel(context, 6);
        bookViewContainer = new RelativeLayout(context);
        bookViewContainer.setId(R.id.id_book_view_container);
        // Clipping is turned off so the cover container's contents can draw past its bounds. The
        // container is also shifted 6dp left, with uneven padding around the cover.
        bookViewContainer.setClipChildren(false);
        bookViewContainer.setTranslationX(-padding4);
        bookViewContainer.setPadding(paddingRight, 0, padding4, padding2);
        FrameLayout.LayoutParams bookViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        bookViewParams.topMargin = Util.dipToPixel(context, 8);
        bookViewContainer.setLayoutParams(bookViewParams);
        coverBackground = new CoverDrawable(bookViewContainer, 0);
        coverBackground.enableOut(true);
        bookViewContainer.setBackgroundDrawable(coverBackground);
        bookInfoFrame.addView(bookViewContainer);

        cover = new BookCoverView(context);
        cover.setId(R.id.id_iv_cover);
        cover.setLayoutParams(new ViewGroup.LayoutParams(COVER_WIDTH, COVER_HEIGHT));
        cover.setShadow(false, false, false, false);
        bookViewContainer.addView(cover);

        chapterTitle = new LineTextView(context);
        chapterTitle.setMaxLines(2);
        chapterTitle.setEllipsize(TextUtils.TruncateAt.END);
        chapterTitle.setTextSize(18);
        chapterTitle.setGravity(Gravity.CENTER);
        chapterTitle.setLineSpacing(Util.dipToPixel(context, 6), 1);
        chapterTitle.setIncludeFontPadding(false);
        chapterTitle.setTextColor(getResources().getColor(R.color.item_h1_text_color));
        chapterTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams chapterTitleParams = new LayoutParams(-2, -2);
        chapterTitleParams.topMargin = Util.dipToPixel(context, 12);
        chapterTitleParams.rightMargin = chapterTitleParams.leftMargin = Util.dipToPixel(context, 34);

        chapterTitle.setLayoutParams(chapterTitleParams);
        this.addView(chapterTitle);

        LinearLayout bookOptionsContainer;
        LayoutParams linearParams;
        int optionColor = this.getResources().getColor(R.color.item_h2_text_color);

        bookOptionsContainer = new LinearLayout(context);
        bookOptionsContainer.setClipChildren(false);
        bookOptionsContainer.setGravity(Gravity.CENTER);
        bookOptionsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // These 30dp params are replaced when the row is added below with linearParams, so the row
        // actually wraps its content with a 28dp top margin.
        bookOptionsContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 30)));

        voiceStatusText = new TextView(getContext());
        // Passing voiceStatusText as the label and true as changeColor is what wires
        // voiceStatusText and voiceIcon to this button.
        voiceButton = createVoiceOption(optionColor, null, R.drawable.ic_tts_right_arrow, voiceStatusText, true);
        voiceButton.setId(R.id.id_tts_voice);
        bookOptionsContainer.addView(voiceButton);

        humanReadButton = createVoiceOption(optionColor, "真人讲书", R.drawable.ic_tts_speaker, null, false);
        // Hidden until setManReadVisible(true), which bindData calls from isShowManRead.
        humanReadButton.setVisibility(View.GONE);
        bookOptionsContainer.addView(humanReadButton);

        readPageButton = createVoiceOption(optionColor, "阅读原文", R.drawable.ic_tts_readpage, null, false);
        bookOptionsContainer.addView(readPageButton);

        linearParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = Util.dipToPixel(context, 28);
        this.addView(bookOptionsContainer, linearParams);

        // Added last, so the book card sits at the bottom of the header.
        bookInfoLayout = createBookInfoLayout(context);
        this.addView(bookInfoLayout);


    }

    /**
     * Empty or null names change nothing, so the pill keeps its previous text and colours. When
     * TTS is forbidden the pill greys out whatever the name. Otherwise the name "机器朗读" uses the
     * neutral look with the icon tint removed, and any other name gets the theme-coloured
     * background, text and icon tint.
     */
    private void updateVoiceStatus(String name, boolean disableTTS) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        voiceStatusText.setText(name);
        if (disableTTS) {
            voiceButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel(15), Color.parseColor("#0D000000")));
            voiceStatusText.setTextColor(getResources().getColor(R.color.color_1A222222));
            voiceIcon.setColorFilter(getResources().getColor(R.color.color_ccf5f5f5));
        } else {
            if ("机器朗读".equals(name)) {
                voiceStatusText.setTextColor(getResources().getColor(R.color.item_h2_text_color));
                voiceIcon.setColorFilter(null);
                voiceButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel(15), Color.parseColor("#0D000000")));
            } else {
                voiceButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel(15), AppState.getResources().getColor(R.color.color_1AE8554D)));
                voiceStatusText.setTextColor(getResources().getColor(R.color.theme_color_font));
                voiceIcon.setColorFilter(getResources().getColor(R.color.theme_color_font));
            }
        }
    }

    private Drawable getBookInfoBg() {
        int radius = Util.dipToPixel(getContext(), 8);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(radius);
        bg.setColor(getResources().getColor(R.color.color_80FFFFFF));
        return bg;
    }

    /**
     * A null argument is ignored. The cover width becomes the larger of a third of the display
     * width and COVER_WIDTH, and the height keeps the 122:160.5 aspect ratio. For example, a
     * 1440px display gives width 480 and a height of about 631. The layout params are changed in
     * place.
     */
    public void bindData(TTSPlayPage.VoicePlay playData) {
        if (playData == null) {
            return;
        }
        chapterTitle.setText(playData.chapterName);
        bookNameView.setText(playData.bookName);
        updateVoiceStatus(playData.voiceName, playData.isForbidTTS);
        setManReadVisible(playData.isShowManRead);
        int maxWidth = Math.max(PluginBridge.getDisplayWidth() / 3, COVER_WIDTH);
        float cover_ratio = 1F * COVER_HEIGHT / COVER_WIDTH;
        cover.getLayoutParams().height = (int) (maxWidth * cover_ratio);
        cover.getLayoutParams().width = maxWidth;
        updateAddToShelfStatus(playData.isInBookShelf);
    }

    /**
     * Updates only the title, without the other fields bindData sets.
     */
    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle.setText(chapterTitle);
    }

    public void setManReadVisible(boolean isShowManRead) {
        if (humanReadButton != null) {
            humanReadButton.setVisibility(isShowManRead ? VISIBLE : GONE);
        }
    }

    public void setTextVoiceStatus(String name, boolean isForbidTTS) {
        updateVoiceStatus(name, isForbidTTS);
    }

    /**
     * One listener goes to six views. The listener can tell them apart by comparing the clicked
     * view with these public fields; among them only voiceButton gets an ID in this class.
     */
    public void setViewOnClickListener(OnClickListener onClickListener) {
        bookNameView.setOnClickListener(onClickListener);
        shelfButton.setOnClickListener(onClickListener);
        bookInfoLayout.setOnClickListener(onClickListener);
        readPageButton.setOnClickListener(onClickListener);
        voiceButton.setOnClickListener(onClickListener);
        humanReadButton.setOnClickListener(onClickListener);
    }

    /**
     * Shelved books show "书籍详情" with the arrow and no border. Otherwise the button gets a rounded
     * outline (stroke derived from 0.67dp, 20dp radius) with a centred "加入书架", and the details
     * text and arrow are hidden.
     */
    public void updateAddToShelfStatus(boolean isInShelf) {
        if (isInShelf) {
            arrowIcon.setVisibility(VISIBLE);
            shelfButton.setBackgroundDrawable(null);
            bookDetailText.setVisibility(View.VISIBLE);
            addToShelfText.setVisibility(View.GONE);
            bookDetailText.setText("书籍详情");
        } else {
            int cornerRadius = Util.dipToPixel(getContext(), 20);
            int strokeWidth = (int) (Util.dipToPixel(getContext(), 0.67f) + 0.5f);
            shelfButton.setBackgroundDrawable(Util.getShapeRoundBg(strokeWidth, getResources().getColor(R.color.color_A6222222), cornerRadius, 0));
            addToShelfText.setVisibility(View.VISIBLE);
            addToShelfText.setText("加入书架");
            bookDetailText.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
        }
    }
}
