/*
 * An abstract selectable button group whose children live in mContainer, each a CompoundButton_EX,
 * with mNames and mValues read by child position. A tap reaches mClickListener, which runs
 * selectChild to check that child and uncheck the rest. It then stores the new position in
 * mSelectedIndex and reports the name, index and currentValue() to mCompoundChangeListener. The
 * setDefault methods set the selection in code without firing the listener. A subclass must assign
 * mContainer and fill it before any method here walks the children.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

import java.util.LinkedHashMap;

public abstract class BaseGroupButton extends ThemeRelativeLayout {
	protected LinearLayout mContainer;
	protected CharSequence[] mNames;
	protected Object[] mValues;
	protected int mSelectedIndex;
	protected CompoundChangeListener mCompoundChangeListener;
	protected LinkedHashMap<Integer, Integer> mMap;
	/** Selects the tapped child; subclasses set it on each child they add to mContainer. */
	protected OnClickListener mClickListener;
	
	public BaseGroupButton(Context context) {
		super(context);
		mClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// selectChild gives -1 when the view is not a child of mContainer, so stray clicks
				// are ignored. Tapping the child that is already selected re-checks it but sends
				// no callback.
				int index = selectChild(view);
				if (index >= 0) {
					if (index != mSelectedIndex) {
						mSelectedIndex = index;
						if (mCompoundChangeListener != null) {
							mCompoundChangeListener.onCompoundChangeListener(BaseGroupButton.this, mNames[index], index,
									currentValue());
						}
					}
				}
			}
		};
		mMap = new LinkedHashMap<Integer, Integer>();
	}

	/**
	 * Sets up the same click listener and map as the one-argument constructor.
	 */
	public BaseGroupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				int index = selectChild(view);
				if (index >= 0) {
					if (index != mSelectedIndex) {
						mSelectedIndex = index;
						if (mCompoundChangeListener != null) {
							mCompoundChangeListener.onCompoundChangeListener(BaseGroupButton.this, mNames[index], index,
									currentValue());
						}
					}
				}
			}
		};
		mMap = new LinkedHashMap<Integer, Integer>();
	}
	
	/**
	 * Sets up the same click listener and map as the one-argument constructor.
	 */
	public BaseGroupButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				int index = selectChild(view);
				if (index >= 0) {
					if (index != mSelectedIndex) {
						mSelectedIndex = index;
						if (mCompoundChangeListener != null) {
							mCompoundChangeListener.onCompoundChangeListener(BaseGroupButton.this, mNames[index], index,
									currentValue());
						}
					}
				}
			}
		};
		mMap = new LinkedHashMap<Integer, Integer>();
	}

	public void setCompoundChangeListener(CompoundChangeListener listener) {
		mCompoundChangeListener = listener;
	}

	public void setItemValue(Object[] values) {
		mValues = values;
	}

	/**
	 * Uses mValues first, then mNames, then the index itself. mSelectedIndex must be -1 or a valid
	 * position in whichever array is used; -1 gives null from an array.
	 */
	protected Object currentValue() {
		Object res = null;
		if (mValues != null)
			res = mSelectedIndex < 0 ? null : mValues[mSelectedIndex];
		else if (mNames != null)
			res = mSelectedIndex < 0 ? null : mNames[mSelectedIndex];
		else
			res = Integer.valueOf(mSelectedIndex);
		return res;
	}
	
	@Override
	public void setTheme() {

	}

	/**
	 * The loop checks the matching child and unchecks every other one, so at most one stays
	 * checked. Any child that is not a CompoundButton_EX makes the cast throw.
	 */
	protected int selectChild(View view) {
		int selIndex = -1;
		CompoundButton_EX child;
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			child = (CompoundButton_EX) mContainer.getChildAt(i);
			if (view == child) {
				child.setChecked(true);
				selIndex = i;
			} else {
				child.setChecked(false);
			}
		}
		return selIndex;
	}

	public Object getCurrValue() {
		return currentValue();
	}

	public CharSequence getNameValue(int index) {
		if (mNames != null && index >= 0 && index < mNames.length)
			return mNames[index];
		else
			return null;
	}

	/**
	 * Compares with value.equals, so value must be non-null whenever there are children. If two
	 * entries are equal, for example mValues {"a","a"}, both children get checked and
	 * mSelectedIndex ends at 1. If nothing matches, or mValues is null, every child is unchecked
	 * and the index is -1.
	 */
	public void setDefaultByValue(Object value) {
		mSelectedIndex = -1;
		CompoundButton_EX ch;
		int i = 0;
		for (; i < mContainer.getChildCount(); i++) {
			ch = (CompoundButton_EX) mContainer.getChildAt(i);
			if (mValues != null && mValues.length > i && value.equals(mValues[i])) {
				ch.setChecked(true);
				mSelectedIndex = i;
			} else {
				ch.setChecked(false);
			}
		}
	}

	/**
	 * An index outside 0..childCount-1 unchecks all children and leaves mSelectedIndex at -1.
	 */
	public void setDefaultByIndex(int index) {
		mSelectedIndex = -1;
		CompoundButton_EX ch;
		int i = 0;
		for (; i < mContainer.getChildCount(); i++) {
			ch = (CompoundButton_EX) mContainer.getChildAt(i);
			if (i == index) {
				ch.setChecked(true);
				mSelectedIndex = i;
			} else {
				ch.setChecked(false);
			}
		}
	}

	/**
	 * Changes only the backgrounds of matching children; the selection state is not touched.
	 */
	public void updateBgByValue(Object value, int resId) {
		CompoundButton_EX ch;
		int i = 0;
		for (; i < mContainer.getChildCount(); i++) {
			ch = (CompoundButton_EX) mContainer.getChildAt(i);
			if (mValues != null && mValues.length > i && value.equals(mValues[i])) {
				ch.setBackgroundResourceId(resId);
			}
		}
	}

	public void updateBgByIndex(int index, int resId) {
		CompoundButton_EX ch;
		int i = 0;
		for (; i < mContainer.getChildCount(); i++) {
			ch = (CompoundButton_EX) mContainer.getChildAt(i);
			if (i == index) {
				ch.setBackgroundResourceId(resId);
			}
		}
	}

	/**
	 * Resets each child's text from mNames by position. If mNames is shorter than the child count,
	 * the array exception is caught and logged, and the children before that point keep their new
	 * text.
	 */
	public void invalidateChild() {
		try {
			CompoundButton ch;
			int c = mContainer.getChildCount();
			for (int i = 0; i < c; i++) {
				ch = (CompoundButton_EX) mContainer.getChildAt(i);
				ch.setText(mNames[i]);
				ch.invalidate();
			}
		} catch (Exception e) {
			LogUtil.I("LOG", "GroupButtonBase invalidateChild error!!!");
		}
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public void show(int sel) {
	}

	public void put(Integer key, int value) {
		mMap.put(key, value);
	}
}
