/*
 * Draws the reader's information bars onto a canvas. The top bar shows the chapter name; the
 * bottom bar shows the reading position, a clock, a battery icon and, when present, a note-count
 * badge. drawToCanvas reads settings and the page data, clears and repaints each enabled bar, then
 * passes text to TextDrawer, which shortens it with an ellipsis to fit a width, and the power
 * level to BatteryDrawer. setPaintParam sets the shared text and battery colour, and nightValue
 * switches the badge colours. Paints, rectangles and the Time object are reused across calls.
 */
package com.torbedor.iReader.JNI.reflect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.Time;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.graphics.IJNIPaintInfoBar;
import com.torbedor.iReader.JNI.ui.JNIInformation;
import com.torbedor.iReader.JNI.ui.JNIInformationbarArea;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;

public class InfoBarDrawer implements IJNIPaintInfoBar {

	/**
	 * Zero selects the day badge colours and any other value the night colours; it is static, so
	 * it applies to every drawer.
	 */
	public static float nightValue = 0.0f;

	protected boolean showPageNumber;

	/**
	 * Reused by currentTime on each draw rather than allocated per call.
	 */
	protected Time time = new Time();
	protected String chapterName;
	
	/**
	 * 电池
	 */
	public class BatteryDrawer {
		
		/**
		 * Pixel sizes set once from dp values; left is kept between calls and only reassigned for
		 * LEFT or RIGHT alignment.
		 */
		int width, height, nubWidth, innerPadding, margin, left;
		Rect r = new Rect();

		public BatteryDrawer() {
			Context context = AppState.getAppContext();
			initDimens(context);
		}

		/**
		 * The body is 16dp wide and 9.1dp tall, rounded to the nearest pixel. The nub is 1dp wide
		 * and innerPadding tall, and margin (3dp) separates the icon from neighbouring content.
		 */
		private void initDimens(Context context) {
			width = Util.dipToPixel(context, 16);
			height = (int) (Util.dipToPixelFloat(9.1F) + 0.5F);
			Util.dipToPixel(context, 10);
			Util.dipToPixel(context, 4);
			nubWidth = Util.dipToPixel(context, 1);
			innerPadding = Util.dipToPixel(context, 2);
			Util.dipToPixel(context, 1);
			margin = Util.dipToPixel(context, 3);
		}

		public void setBatteryShowType(int autoStatus) {
		}

		/**
		 * Draws an outlined body, a fill whose width follows power (0 to 1), and a nub on the
		 * right. Vertically, valignment LEFT shifts down by the outer baselineOffset. Otherwise
		 * CENTER halignment centres the icon in barHeight, and any other value aligns it to the
		 * bottom, never above zero. Horizontally, RIGHT ends the body nubWidth before
		 * rightBoundary, and LEFT starts it margin past rightBoundary.
		 */
		@SuppressLint("DefaultLocale")
		public void drawBattery(Canvas canvas, Paint paint, int rightBoundary, int barHeight, float power, Align halignment, Align valignment) {
			paint.setTextAlign(Align.LEFT);
			paint.setAlpha(166);
			int x = rightBoundary, y = 0;
			canvas.save();
			if (valignment == Align.LEFT) {
				canvas.translate(0, baselineOffset);
			} else if (halignment == Align.CENTER) {
				canvas.translate(0, (barHeight - height) / 2 < 0 ? 0 : (barHeight - height) / 2);
			} else {
				canvas.translate(0, barHeight - height < 0 ? 0 : barHeight - height);
			}

			paint.setStyle(Paint.Style.STROKE);
			if (halignment == Align.LEFT) {
				left = (int) (x + margin);
			} else if (halignment == Align.RIGHT) {
				left = (int) (x - width - nubWidth);
			}
			int right = (int) (left + width);
			int bottom = (int) (y + height);
			r.set(left, y, right, bottom);
			canvas.drawRect(r, paint);

			// The fill shrinks from the right by the empty share of the inner width (width minus
			// 4). Example: width 32 and power 0.5 give right = left + 32 - 1 - 14 = left + 17,
			// with the fill starting at left + 2.
			right = (int) (right - 1 - (1.0f - power) * (width - 4));
			paint.setStyle(Paint.Style.FILL);
			r.set(left + 2, y + 2, right, bottom - 1);
			canvas.drawRect(r, paint);

			// The nub starts one pixel past the body and is innerPadding tall, placed 2 pixels
			// below where an innerPadding-high strip would be centred in the body height.
			int nubLeft = left + width + 1;
			right = nubLeft + nubWidth;
			y = y + 2 + ((height - innerPadding) / 2 >= 0 ? (height - innerPadding) / 2 : 0);
			bottom = y + innerPadding;

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			r.set(nubLeft, y, right, bottom);
			canvas.drawRect(r, paint);

			canvas.restore();
		}

		/**
		 * Total horizontal space of the icon, used by drawToCanvas to place the clock to its left.
		 */
		public int getBatteryWidth() {
			return nubWidth + width + margin;
		}
	}

	/**
	 * 文字
	 */
	public class TextDrawer {
		Rect textBounds = new Rect();

		public TextDrawer() {
		}

		
		/**
		 * Draws one line of text at translateX, using limit as the paint's text alignment.
		 * halignment acts vertically: LEFT puts the text at the top of height, CENTER in the
		 * middle and RIGHT at the bottom. Null text draws nothing.
		 */
		public void drawInfo(Canvas canvas, Paint paint, int translateX, int width, int height, String text, Align limit, Align halignment) {
			if (text == null)
				return;
			
			int x = translateX;
			int y = 0;

			paint.setTextAlign(limit);
			paint.getTextBounds(text, 0, text.length(), textBounds);

			Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
			float fontHeight = fontMetrics.bottom - fontMetrics.top;
			float textBaseline = fontMetrics.bottom;
			float offY = 0;
			if (halignment != Align.LEFT) {
				if (halignment == Align.CENTER) {
					offY = (height - fontHeight) / 2;
				} else if (halignment == Align.RIGHT) {
					offY = height - fontHeight;
				}
			}
			// The baseline is set fontHeight minus the descent below offY, which equals offY minus
			// fontMetrics.top, so the glyphs' top edge lands at offY.
			float yy = y + offY + fontHeight - textBaseline;

			int count = text.length();
			float[] textWidth = new float[count];
			paint.getTextWidths(text, textWidth);
			int textWidthAll = 0;

			// When the measured bounds exceed width, character widths are summed until the total
			// reaches width, the text is cut before the last character counted, and "..." is
			// appended. Each addition is truncated to int because the sum is an int. Example:
			// widths of 10 with width 25 stop at i = 2 (sum 30), so one character plus "..." is
			// drawn; if the first character alone reaches width, only "..." is drawn.
			if (textBounds.width() > width) {
				// 累加字符宽度直到超出可用宽度
				int i = 0;
				for (; i < count; i++) {
					textWidthAll += textWidth[i];
					if (textWidthAll >= width) {
						break;
					}
				}
				int cutIndex = i - 1;
				if (cutIndex >= 0)
					text = text.substring(0, cutIndex) + "...";
				else
					text = "...";
			}
			canvas.drawText(text, x, yy, paint);
		}
	}

	protected TextDrawer textDrawer = new TextDrawer();
	protected BatteryDrawer battery = new BatteryDrawer();
	protected DecimalFormat percentFormat = new DecimalFormat("0.00");
	protected Paint ideaBgPaint, backgroundPaint = new Paint(), ideaTextPaint;
	protected Paint textPaint, batteryPaint;
	/**
	 * One dp gap, subtracted from the badge height.
	 */
	private static final int gapPixels = Util.dipToPixel(AppState.getAppContext(), 1);
	/**
	 * Descent of textPaint at its construction size; BatteryDrawer uses it as the vertical shift
	 * when valignment is LEFT, and it is not updated if the text size changes later.
	 */
	protected float baselineOffset;
	protected Rect barRect;
	/**
	 * Badge width in pixels, from a dimension resource; the badge is centred on the bar.
	 */
	private static final int ideaWidth = AppState.getResources()
						.getDimensionPixelSize(R.dimen.txt_idea_bottom_width);
	/**
	 * The badge paints use 8dp text, and the main text size is 0.08 inch in pixels. baselineOffset
	 * is read after that size is set, so it matches it.
	 */
	public InfoBarDrawer() {
		ideaTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ideaTextPaint.setTextSize(Util.dipToPixel(AppState.getAppContext(), 8));
		ideaBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ideaBgPaint.setTextSize(Util.dipToPixel(AppState.getAppContext(), 8));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(Util.inToPixel(AppState.getAppContext(), 0.08F));
		batteryPaint = new Paint();
		baselineOffset = textPaint.getFontMetricsInt().bottom;
		barRect = new Rect();
	}

	/**
	 * Scales only the alpha channel. Example: BLACK (alpha 255) with 0.2 gives alpha 51, with RGB
	 * unchanged.
	 */
	private int applyAlpha(int orignColor, float alpha) {
		return Color.argb((int) (Color.alpha(orignColor) * alpha), Color.red(orignColor), Color.green(orignColor),
				Color.blue(orignColor));
	}

	/**
	 * 24-hour hours and minutes, for example 09:05.
	 */
	private String currentTime() {
		time.setToNow();
		return time.format("%H:%M");
	}

	/**
	 * Ordinals are bit positions in mShowBarFlag: top is bit 0 (mask 1), bottom is bit 1 (mask 2).
	 */
	enum InfoBarFlag {
		/**
		 * 上面标题是否要显示
		 */
		FLAG_SHOW_INFOBAR_TOP,
		/**
		 * 下面标题是否要显示
		 */
		FLAG_SHOW_INFOBAR_BOTTOM
	}

	/**
	 * Settings are read on every call, so changes show on the next draw. A page index of -3 or a
	 * null canvas draws nothing. With resetClip, each bar's rectangle is first cleared to
	 * transparent and then filled with the page colour unless that colour is 0.
	 */
	@Override
	public void drawToCanvas(JNIInformation info, Canvas canvas, JNIInformationbarArea iBar, boolean resetClip) {
		showPageNumber = ReadSettingsManager.getInstance().getReadConfig().showPositionByPage;
		int batteryShowType = ReadSettingsManager.getInstance().getReadConfig().showBatteryNumber ? 2 : 1;
		battery.setBatteryShowType(batteryShowType);
		String strTitle;
		if (ReadSettingsManager.getInstance().getReadConfig().enableFanJian) {
			chapterName = core.convertStrFanJian(info.mChapName, 1);
			core.convertStrFanJian(info.mBookName, 1);
		} else {
			chapterName = info.mChapName;
		}
		int colorA = 0;
		int pageColor = info.mPageColor;
		// Reassembles the alpha byte and RGB bits of pageColor, which yields the same int; a
		// result of 0 (fully transparent black) skips the background fill.
		colorA = ((pageColor >> 24) << 24) + (pageColor & 0xFFFFFF);
		int y = 0;
		if (info.mPageIndex == -3) {
			return;
		}

		if (canvas == null) {
			return;
		}

		// Top bar: the chapter name, limited to two fifths of the bar width and aligned to the
		// bar's bottom. It starts at the side inset when that is larger than the left edge.
		if ((iBar.mShowBarFlag & (1 << InfoBarFlag.FLAG_SHOW_INFOBAR_TOP.ordinal())) > 0) {
			int h_1 = iBar.mBarHeightT;
			if (resetClip) {
				barRect.set(iBar.mLeft, iBar.mTop, iBar.mRight, iBar.mTop + iBar.mBarHeightT);
				// CLEAR mode erases the rectangle to transparent; the mode is removed right after
				// so that text later drawn with textPaint is not erased too.
				textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawRect(barRect, textPaint);
				textPaint.setXfermode(null);
				if (colorA != 0) {
					backgroundPaint.setColor(colorA);
					canvas.drawRect(barRect, backgroundPaint);
				}
			}

			strTitle = chapterName;
			int x = 0;
			int w = 0;

			canvas.save();
			canvas.translate(0, iBar.mTop + y);
			x = DisplayConfig.hasSideInset ? Math.max(DisplayConfig.sideInset, iBar.mLeft) : iBar.mLeft;
			w = iBar.mWidth * 2 / 5;
			textDrawer.drawInfo(canvas, textPaint, x, w, h_1, strTitle, Paint.Align.LEFT, Paint.Align.RIGHT);
			canvas.restore();
		}

		if ((iBar.mShowBarFlag & (1 << InfoBarFlag.FLAG_SHOW_INFOBAR_BOTTOM.ordinal())) > 0) {
			int h_1 = iBar.mBarHeightB;
			int papaya_h = iBar.mBarHeightB;
			String title;
			if (resetClip) {
				barRect.set(iBar.mLeft, iBar.mBottom, iBar.mRight, iBar.mBottom + iBar.mBarHeightB);
				textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawRect(barRect, textPaint);
				textPaint.setXfermode(null);
				if (colorA != 0) {
					backgroundPaint.setColor(colorA);
					canvas.drawRect(barRect, backgroundPaint);
				}
			}

			canvas.save();
			canvas.translate(0, iBar.mBottom + y);

			// In page mode, index -1 shows the paging string, -2 shows nothing and any other value
			// shows index/count, such as 12/340. Otherwise mReadPercent is treated as a fraction
			// and floored to two decimals: 0.12345 becomes 1234 / 100 = 12.34, shown as 12.34%.
			if (showPageNumber) {
				int curPage = info.mPageIndex;
				if (curPage == -1) {
					title = AppState.getString(R.string.paging);
				} else if (curPage == -2) {
					title = "";
				} else {
					title = "" + info.mPageIndex + "/" + info.mPageCount;
				}
			} else {
				double percentPages = (Math.floor(info.mReadPercent * 10000)) / 100;
				title = (percentFormat.format(percentPages)) + "%";
			}
			int x = DisplayConfig.hasSideInset ? Math.max(DisplayConfig.sideInset, iBar.mLeft) : iBar.mLeft;
			// The position text gets a quarter of the bar width, starting from the left edge.
			int w = iBar.mWidth / 4;
			textDrawer.drawInfo(canvas, textPaint, x, w, papaya_h, title, Paint.Align.LEFT, Paint.Align.LEFT);

			// The clock is right-aligned at the battery's left edge and moved further left by the
			// side inset when there is one.
			x = DisplayConfig.hasSideInset ?Math.min(iBar.mRight - battery.getBatteryWidth() - DisplayConfig.sideInset, iBar.mRight - battery.getBatteryWidth()) : iBar.mRight
					- battery.getBatteryWidth();
			textDrawer.drawInfo(canvas, textPaint, x, iBar.mWidth / 4, h_1, currentTime(),
					Paint.Align.RIGHT, Paint.Align.LEFT);

			// The battery ends at the right edge less any side inset; passing valignment LEFT
			// selects the baselineOffset shift.
			x = DisplayConfig.hasSideInset ? Math.min(iBar.mRight - DisplayConfig.sideInset, iBar.mRight) : iBar.mRight;
			battery.drawBattery(canvas, batteryPaint, x, iBar.mBarHeightB, info.mPowerPercent, Paint.Align.RIGHT,
					Paint.Align.LEFT);
			int ideaCount = 0;
			// A missing or non-numeric count is treated as zero, which hides the badge.
			try {
				String mIdeaCount = info.mIdeaCount;
				ideaCount = Integer.parseInt(mIdeaCount == null ? "0" : mIdeaCount);
			} catch (Exception e) {
			}
			
			if (ideaCount > 0) {
				// 绘制笔记数
				final float left = (iBar.mLeft + iBar.mRight - ideaWidth) / 2;
				final float right = left + ideaWidth;
				ideaBgPaint.setColor(nightValue == 0 ? applyAlpha(Color.BLACK, 0.2f) : applyAlpha(
						Color.WHITE, 0.2f));
				ideaTextPaint.setColor(nightValue == 0 ? applyAlpha(Color.WHITE, 0.6f)
						: applyAlpha(Color.BLACK, 0.4f));
				final Paint.FontMetricsInt fontMetricsInt = ideaBgPaint.getFontMetricsInt();
				final float barHeight = fontMetricsInt.bottom - fontMetricsInt.top;
				final float top = 0;
				final float bottom = Math.min(iBar.mBarHeightB, barHeight * 1.2f) - gapPixels;
				RectF rectF = new RectF(left, top, right, bottom);
				final float roundRadius = (bottom - top) / 2;
				
				canvas.drawRoundRect(rectF, roundRadius, roundRadius, ideaBgPaint);
				
				int yy = iBar.mBarHeightB - gapPixels;
				final String format = AppState.getString(R.string.txt_bottom_idea_count);
				// Counts above 99 show as 99+; the text is centred on the bar's middle, drawn from
				// the top, and limited to ideaWidth.
				String content = ideaCount > 99 ? "99+" : String.valueOf(ideaCount);
				content = String.format(format, content);
				textDrawer.drawInfo(canvas, ideaTextPaint, (iBar.mLeft + iBar.mRight) / 2, ideaWidth, yy, content, Paint.Align.CENTER,
						Paint.Align.LEFT);
			}
			canvas.restore();
		}
	}

	/**
	 * The alpha argument is replaced by 0.8, so the colour's own alpha is always scaled to 80%: an
	 * opaque colour (alpha 255) gets alpha 204. Text and battery share this colour.
	 */
	@Override
	public void setPaintParam(int fgColor, float alpha) {
		alpha = 0.8f;
		int a = (int) (((fgColor >> 24) & 0xFF) * alpha);
		fgColor = (fgColor & 0xFFFFFF) | (a << 24);
		textPaint.setColor(fgColor);
		batteryPaint.setColor(fgColor);

	}

}
