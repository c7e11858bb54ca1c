/*
 * A ListView that reports over-scrolling to a listener, calling onLoadBack past the top and
 * onLoadForward past the bottom. onTouchEvent records where the finger went down and where it last
 * moved or lifted, and onOverScrolled uses that direction when the scroll offset is 0. It also
 * stores an arbitrary selection object for callers.
 */
package com.torbedor.iReader.read.Search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torbedor.iReader.tools.LogUtil;

/** 
 * 头部及尾部均可下拉刷新的ListView 
 *  
 */  
public class SearchListView extends ListView {
    private float downY = 0, upY = 0;
    
    private SearchListViewListener listener = null;
    
    private Object selection = null;

    public SearchListView(Context context) {
		super(context);
	}
    
	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SearchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
     * 设置监听器
     * @param listener
     */
    public void setSearchListViewListener(SearchListViewListener listener) {
    	this.listener=listener;
    }
    
	/**
	 * 获取当前选择项
	 * @return
	 */
	public Object getSelection()
	{
		return selection;
	}
    public boolean isFullScreen()
    {
    	// True when the last visible child's bottom reaches the measured height, meaning the items
    	// fill the view; with no children it returns false.
    	int count = getChildCount();
    	if(count == 0)
    		return false;
    	
    	View view = getChildAt(count - 1);
		int top = view.getBottom(); // 计算最后一个Item的bottom
		int listViewHeight = getMeasuredHeight(); 
        return top >= listViewHeight;
    }
    /** 
     * 监听上拉下拉事件  
     *  
     *  
     */  
	@Override
	protected void onOverScrolled(int scrollX, int scrollY,  
            boolean clampedX, boolean clampedY) {  
        // 此处对滑动状态进行监听  
		if(listener == null)
		{
			super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
			return;
		}
		
        if (scrollY > 0) {
			// 此处为页面上拉事件
			listener.onLoadForward();
		} else if (scrollY < 0) {
			// 此处为页面下拉事件
			listener.onLoadBack();
		} else if(scrollY == 0) {
			// Offsets are often clamped to 0, so the finger's travel decides: down at 300 and last
			// at 420 gives 120, a downward pull, so onLoadBack is called; equal positions call
			// nothing.
			float direction = upY - downY; 
			if(direction > 0) {
				// 此处为页面下拉事件
				listener.onLoadBack();
			} else if(direction < 0) {
				// 此处为页面上拉事件
				listener.onLoadForward();
			}
		}
			
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);  
    } 
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()) {
        case MotionEvent.ACTION_DOWN:  
        	downY = ev.getY();
            break;  
        case MotionEvent.ACTION_UP:  
        	LogUtil.E("test scroll", "ACTION_UP: ");
        	upY = ev.getY();
        	break;
        case MotionEvent.ACTION_MOVE:
        	// Updating on every move lets onOverScrolled see the direction during the drag, not
        	// only after the finger lifts.
        	upY = ev.getY();
        	break;
		}
		
		return super.onTouchEvent(ev);
	}

	/** 
     * 上拉下拉监听器
     */  
    public interface SearchListViewListener {  
        public void onLoadForward();  
        public void onLoadBack();  
    }
	/**
	 * 设置选择项
	 * @param obj
	 */
	public void setSelection(Object obj)
	{
		selection = obj;
	}

}
