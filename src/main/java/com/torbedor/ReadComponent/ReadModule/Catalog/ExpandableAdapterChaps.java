/*
 * Backs a table-of-contents list as a RecyclerView adapter over a flat list of chapter rows, where
 * level-1 rows can collapse and re-expand the deeper rows that follow them. Collapsing cuts the
 * child rows out of the visible list and parks them, keyed by the parent id, in a side list.
 * Expanding splices that group back in beside the parent, in the current sort order. Binding
 * styles each row from shared state set through the refresh and selection methods: the selected
 * chapter, asset and hot chapter ids, and whether the list is reversed. Row clicks are forwarded
 * to registered listeners with the row's position at click time.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.Ebk3Book;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.SerializedEpubBook;
import com.torbedor.ReadComponent.ReadModule.Catalog.fastscroll.views.FastScrollRecyclerView;
import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayTrendsView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 目录
 */
public class ExpandableAdapterChaps extends RecyclerView.Adapter
{
	protected LayoutInflater                           mInflater;
	private OnItemClickListener      mOnItemClickListener;
	private OnItemLongClickListener  mOnItemLongClickListener;
	/**
	 * Visible rows in display order; children of a collapsed parent are absent here and live in
	 * deletedList until re-expanded.
	 */
	private   ArrayList<ChapterItemBean>               mChapList;
	/**
	 * Compared by id during binding for highlighting and dimming; while null, no row is
	 * highlighted.
	 */
	private ChapterItem                             mSelectedChapter;
	/**
	 * Picks between two styling modes: true uses ReadColorSupportUtil theme tinting, false uses
	 * bold text, a play indicator and its own paddings.
	 */
	private final boolean                               isFromBook;
	private final FastScrollRecyclerView                mRecyclerView;
	/**
	 * True after an odd number of sort toggles; in that state each parent's children sit above it
	 * instead of below.
	 */
	private boolean                                    sortByDesc;

	/**
	 * Matched against chapter mId + 1, so chapter mId 4 is hot when the list holds 5; a null or
	 * empty list hides every hot tag.
	 */
	private List<Integer>                               hotChapterIds;

	/**
	 * Not final: each bind overwrites it with 20dp or 10dp, depending on isFromBook, before using
	 * it for indentation.
	 */
	private static int LEVEL_PADDING_LEFT = Util.dipToPixel(AppState.getAppContext(), 20);
	private static final int SELECTED_FONT_COLOR = AppState.getResources().getColor(R.color.color_common_text_accent);

	private         BaseBook         mAbsBook;
	private ChapAsset                mChapAsset;
	/**
	 * At most one entry per parent id, since remove() drops the old one first; entries stay in
	 * place after re-expansion.
	 */
	private final List<DeletedItemBean> deletedList = new ArrayList<>();

	public ExpandableAdapterChaps(FastScrollRecyclerView recyclerView, ArrayList<ChapterItem> chapList, int mPosition, BaseBook mAbsBook, boolean isFromBook)
	{
		this.isFromBook = isFromBook;
		mChapList = new ArrayList<>();
		if(chapList != null)
		{
			for(int i = 0; i < chapList.size(); i ++)
			{
				ChapterItem chapterItem = chapList.get(i);
				// A row counts as having children when the next row is not level 1; levels 1,2,2,1
				// give true, true, false, false, and binding reads the flag only for level-1 rows.
				boolean hasChildren = (i + 1) < chapList.size() && (chapList.get(i + 1).mLevel != 1);
				ChapterItemBean chapterItemBean = new ChapterItemBean(chapterItem, hasChildren, true, false);
				mChapList.add(chapterItemBean);
			}
		}

		this.mAbsBook = mAbsBook;
		this.mRecyclerView = recyclerView;

		mInflater = (LayoutInflater) AppState.getAppContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Caches the views of one pop_read_chap_item row; init() reads the adapter's current selection
	 * and book, so styling reflects them at bind time.
	 */
	public class ChapterHolder extends RecyclerView.ViewHolder
	{
		public ChapterItemBean mChapter;
		TextView                          mTextView;
		ImageView                         mImageView;
		FrameLayout                       mFrameLayout;
		ImageView                         mIvAssetIcon;
		LinearLayout                      llContent;
		ImageView                         mDiv;
		TextView                          hotTag;
		PlayTrendsView                    playTrendsView;
		public ChapterHolder(View itemView)
		{
			super(itemView);
			mTextView = itemView.findViewById(R.id.item_content_id);
			mFrameLayout = itemView.findViewById(R.id.fl_item_expand_btn);
			mImageView = itemView.findViewById(R.id.item_expand_btn);
			mIvAssetIcon = itemView.findViewById(R.id.item_asset);
			llContent = itemView.findViewById(R.id.ll_content);
			mDiv = itemView.findViewById(R.id.item_div);
			hotTag = itemView.findViewById(R.id.tv_tag_hot);
			playTrendsView = itemView.findViewById(R.id.id_playlist_trends);
		}

		public void init(ChapterItemBean chapter){
			mChapter = chapter;
			float alpha = 1.0F;
			// Selected row: accent colour passed through Util.getMildNightColor. In non-book mode
			// it is also bold, with a three-bar, 3dp play indicator that animates only while the
			// bean is playing.
			if(mSelectedChapter != null && mSelectedChapter.getId() == mChapter.mId)
			{
				int selectFontColor = Util.getMildNightColor(SELECTED_FONT_COLOR);

				mTextView.setTextColor(selectFontColor);
				if(!isFromBook) {
					mTextView.getPaint().setFakeBoldText(true);
					playTrendsView.setItemWidth(Util.dipToPixel(3));
					playTrendsView.setItemCount(3);
					playTrendsView.setVisibility(View.VISIBLE);
					if(chapter.isPlaying){
						playTrendsView.startAnim();
					}else{
						playTrendsView.endAnim();
					}
				}
			}else{
				if(!isFromBook) {
					mTextView.getPaint().setFakeBoldText(false);
					playTrendsView.setVisibility(View.GONE);
					playTrendsView.endAnim();
				}

				// Unselected rows drop to 30% opacity when missing, or when the book type reports
				// that the chapter still needs downloading; otherwise they stay fully opaque.
				if(mChapter.mMissing || (mSelectedChapter != null&&mSelectedChapter.getId() == mChapter.mId)
						|| (mAbsBook instanceof Ebk3Book && Ebk3Book.needDownloadChap(mAbsBook.getBookItem().mFile, mChapter.mId))
						|| (mAbsBook instanceof SerializedEpubBook && ((SerializedEpubBook) mAbsBook).needDownloadChap(mChapter.mId))) {

					alpha = 0.3F;
				}

				if(isFromBook){
					ReadColorSupportUtil.setTextColor(mTextView, alpha);
				}else{
					mTextView.setTextColor(ReadColorSupportUtil.getAlphaColor(itemView.getResources().getColor(R.color.color_common_text_secondary), alpha));
				}

			}

			// The expand arrow follows the row's alpha, while the asset icon and divider use a
			// fixed 25% in book mode.
			if(isFromBook) {
				ReadColorSupportUtil.setImageDrawable(mIvAssetIcon, 0.25F);
				ReadColorSupportUtil.setImageDrawable(mImageView, alpha);
				ReadColorSupportUtil.setImageDrawable(mDiv, 0.25F);
			}else{
				ReadColorSupportUtil.setImageDrawableColor(mIvAssetIcon, ReadColorSupportUtil.getThemeColor("theme_bg2", 0.25F));
			}
		}

	}

	/**
	 * 跳转自动展开到指定章节
	 * @param chapterItem
	 */
	private void performExpandChapter(ChapterItem chapterItem){
		if(chapterItem == null) return;
		boolean isFound = false;
		boolean isExpand = false;
		ChapterItemBean itemBean = null;
		int parentPos = -1;
		// Expansion happens below only when parentPos is set, which only the hidden-child search
		// does; a chapter that is already visible leaves the list unchanged.
		for (int i = 0; i < mChapList.size(); i++) {
			if(mChapList.get(i).mId == chapterItem.getId()){
				isFound = true;
				if(mChapList.get(i).mLevel == 1){
					isExpand = mChapList.get(i).isExpand;
					if(!isExpand){
						itemBean = mChapList.get(i);
					}
				}
				break;
			}
		}
		// Not visible: search each stored group for the chapter, remembering the parent id of the
		// group that holds it.
		if(!isFound){
			int deletedId = -1;
			for (DeletedItemBean itemBeanDelete : deletedList) {
				isFound = false;
				for (ChapterItemBean deletedItem : itemBeanDelete.deletedItems) {
					if(deletedItem.mId == chapterItem.getId()){
						isFound = true;
						deletedId = itemBeanDelete.id;
						break;
					}
				}
				if(isFound){
					break;
				}
			}
			if(deletedId != -1){
				for (int i = 0; i < mChapList.size(); i++) {
					if(deletedId == mChapList.get(i).mId){
						itemBean = mChapList.get(i);
						parentPos = i;
						break;
					}
				}
			}
		}
		// Reinserts the parent's stored children next to it; for example, jumping to a hidden
		// chapter under parent row 3 splices that group in at row 4 in ascending order.
		if(!isExpand && itemBean != null && parentPos != -1){//跳转章节未展开, 执行展开操作
			itemBean.isExpand = true;
			add(itemBean, parentPos);
		}
	}

	/**
	 * 倒序
	 */
	private void reverseListByChap() {
		if (mChapList == null || mChapList.isEmpty()) {
			return;
		}

		// Reverses the visible rows only; stored groups keep their order, and add() detects which
		// order that is.
		Collections.reverse(mChapList);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final View view = mInflater.inflate(R.layout.pop_read_chap_item, parent, false);
		return new ChapterHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder Holder, final int position)
	{
		ChapterHolder holder = (ChapterHolder)Holder;
		final ChapterItemBean chapter = mChapList.get(position);
		if (chapter == null) {
			return;
		}

		String chapName = chapter.mName;
		boolean isShowTraditional = ReadSettingsManager.getInstance().getReadConfig().enableFanJian;

		if (isShowTraditional) {
			// 弹出目录自动转为繁体
			chapName = core.convertStrFanJian(chapName, 1);
		}

		holder.mTextView.setText(chapName);

		// The asset icon stays hidden without asset info, for free assets, or without a positive
		// book id; otherwise it shows unless assetList holds mId + 1, so mId 9 is matched by 10.
		if(mChapAsset == null){
			holder.mIvAssetIcon.setVisibility(View.GONE);
		}else{
			if(mChapAsset.isFree){
				holder.mIvAssetIcon.setVisibility(View.GONE);
			}else{
				if(mAbsBook == null || mAbsBook.getBookItem() == null || mAbsBook.getBookItem().mBookID <= 0){
					holder.mIvAssetIcon.setVisibility(View.GONE);
				}else{
					if(mChapAsset.assetList.contains(chapter.mId + 1)){
						holder.mIvAssetIcon.setVisibility(View.GONE);
					}else{
						holder.mIvAssetIcon.setVisibility(View.VISIBLE);
					}
					// In non-book mode the selected row never shows the icon, and the next check
					// keeps it only on rows that are missing or still need downloading.
					if (!isFromBook && mSelectedChapter != null && mSelectedChapter.getId() == chapter.mId) {
						holder.mIvAssetIcon.setVisibility(View.GONE);
					}
					//章节列表不显示订阅icon
					if(!isFromBook && !chapter.mMissing
							&& !(mAbsBook instanceof Ebk3Book && Ebk3Book.needDownloadChap(mAbsBook.getBookItem().mFile,chapter.mId))
							&& !(mAbsBook instanceof SerializedEpubBook && ((SerializedEpubBook) mAbsBook).needDownloadChap(chapter.mId))){
						holder.mIvAssetIcon.setVisibility(View.GONE);
					}
				}
			}
		}

		// The hot tag needs a non-empty id list and a positive book id, and uses the same mId + 1
		// matching as assets.
		if(hotChapterIds != null && hotChapterIds.size() > 0){
			if (mAbsBook != null && mAbsBook.getBookItem() != null && mAbsBook.getBookItem().mBookID > 0) {
				if (hotChapterIds.contains(chapter.mId + 1)) {
					holder.hotTag.setVisibility(View.VISIBLE);
				} else {
					holder.hotTag.setVisibility(View.GONE);
				}
			} else {
				holder.hotTag.setVisibility(View.GONE);
			}
		}else{
			holder.hotTag.setVisibility(View.GONE);
		}

		if (isFromBook) {
			LEVEL_PADDING_LEFT = Util.dipToPixel(AppState.getAppContext(), 20);
		} else {
			LEVEL_PADDING_LEFT = Util.dipToPixel(AppState.getAppContext(), 10);
		}

		// The indent grows one step per level below 1: a level-3 row in non-book mode gets 2 ×
		// 10dp = 20dp of left padding.
		holder.itemView.setPadding((chapter.mLevel - 1) * LEVEL_PADDING_LEFT, 0, 0, 0);

		if (chapter.mLevel > 1)
		{
			if (!isFromBook) {
				holder.llContent.setPadding(Util.dipToPixel(20), 0, 0, 0);
				holder.mFrameLayout.setVisibility(View.GONE);
			}
			holder.mImageView.setVisibility(View.GONE);
		}
		else
		{
			//如果本部有子目录
			if (chapter.hasChildren)
			{
				if(!isFromBook){
					holder.llContent.setPadding(0, 0, 0, 0);
					holder.mFrameLayout.setVisibility(View.VISIBLE);
					holder.mFrameLayout.setPadding(Util.dipToPixel(5), 0, Util.dipToPixel(5), 0);
					holder.mImageView.setAlpha(0.5F);
				}

				holder.mImageView.setVisibility(View.VISIBLE);
				//如果该目录是展开的
				if (chapter.isExpand) {
					// Arrow angles: 90 when collapsed; when expanded, 180 in ascending order and 0
					// in descending order, where the children sit above the arrow's row.
					holder.mImageView.setRotation(sortByDesc ? 0 : 180);
				} else {
					holder.mImageView.setRotation(90);
				}

				// Re-set on every bind, so the closure holds this row's current bean; the bean's
				// flag is flipped after the callback, which does not read it.
				holder.mFrameLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//如果是展开的状态, 则隐藏其字目录
						if (chapter.isExpand) {
							holder.mImageView.setRotation(90);
							itemClickListener.onHideChildren(chapter);
						}

						//如果是隐藏的状态，则展开其子目录
						else {
							holder.mImageView.setRotation(sortByDesc ? 0 : 180);
							itemClickListener.onExpandChildren(chapter);
						}
						chapter.isExpand = !chapter.isExpand;
					}
				});
			}
			//如果该目录下无子目录，则不显示收起展开按钮
			else
			{
				if (!isFromBook) {
					holder.llContent.setPadding(Util.dipToPixel(20), 0, 0, 0);
					holder.mFrameLayout.setVisibility(View.GONE);
				}
				holder.mImageView.setVisibility(View.INVISIBLE);
			}
		}

		// The listener gets the row's current adapter position at the time of the click.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentPos = holder.getAdapterPosition();
				// NO_POSITION means the row is being removed or the layout is pending, so the tap
				// is dropped; a live position is read because expand and collapse shift rows after
				// binding.
				if (currentPos == RecyclerView.NO_POSITION)
					return;
				if (mOnItemClickListener != null)
					mOnItemClickListener.onItemClick(v, currentPos);
			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				int currentPos = holder.getAdapterPosition();
				// An unhandled long press returns false so the view can fall back to its default
				// handling.
				if (currentPos == RecyclerView.NO_POSITION)
					return false;
				if (mOnItemLongClickListener != null)
					return mOnItemLongClickListener.onItemLongClick(v, currentPos);
				return false;
			}
		});
		// updateView reads the hot tag's visibility, so it runs after the hot-tag step above has
		// set it.
		holder.init(chapter);
		updateView(holder);
		holder.itemView.setTag(holder);
	}

	private void updateView(ChapterHolder holder){
		// Posted so the container has been laid out and getWidth() returns its real size; with a
		// hot tag, the title is capped 26dp short of the container so the tag keeps room.
		holder.llContent.post(new Runnable() {
			@Override
			public void run() {
				if(holder.hotTag.getVisibility() == View.VISIBLE){
					holder.mTextView.setMaxWidth(holder.llContent.getWidth() - Util.dipToPixel(26));
				}else{
					holder.mTextView.setMaxWidth(Integer.MAX_VALUE);
				}
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return mChapList == null ? 0 : mChapList.size();
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener)
	{
		mOnItemLongClickListener = listener;
	}

	public void setOnItemTouchListener(OnItemClickListener listener)
	{
		this.mOnItemClickListener = listener;
	}

	public ArrayList<ChapterItemBean> getChapList(){
		return mChapList;
	}

	public ChapterItemBean getItem(int pos){
		return mChapList.get(pos);
	}

	public boolean isSortByDesc() {
		return sortByDesc;
	}

	public void performSortClicked(){
		// Reversing the list also moves expanded children, so in descending order they sit above
		// their parent. The full rebind updates arrow rotation.
		this.sortByDesc = !sortByDesc;
		reverseListByChap();
		notifyItemRangeChanged(0, getItemCount());
	}

	public int getPreviousChapId(int chapId){
		// -2 signals no result: the list is empty or no level-1 row lies above the start.
		int previousChapId = -2;
		if(getItemCount() == 0){
			return previousChapId;
		}

		//未找到时取最后一个位置
		int chapPos = -1;
		for(int i = 0; i < mChapList.size(); i ++){
			chapPos = i;
			if(mChapList.get(i).mId == chapId){
				break;
			}
		}

		// Walks up from the row above to the nearest level-1 row in display order. With levels
		// [1(id0), 2(id1), 1(id2)], chapId 2 starts at index 2 and returns 0, and chapId 1 returns
		// its own parent, 0.
		for (int i = chapPos - 1; i >= 0; i--) {
			ChapterItemBean chapterItemBean = mChapList.get(i);
			if(chapterItemBean.mLevel == 1){
				previousChapId = chapterItemBean.mId;
				break;
			}
		}
		return previousChapId;
	}

	public String getPreviousChapName(int chapId){
		// Same search as getPreviousChapId, but yields the name, or null when the list is empty or
		// no level-1 row precedes.
		String previousName = null;
		if(getItemCount() == 0){
			return previousName;
		}

		//未找到时取最后一个位置
		int chapPos = -1;
		for(int i = 0; i < mChapList.size(); i ++){
			chapPos = i;
			if(mChapList.get(i).mId == chapId){
				break;
			}
		}

		for (int i = chapPos - 1; i >= 0; i--) {
			ChapterItemBean chapterItemBean = mChapList.get(i);
			if(chapterItemBean.mLevel == 1){
				previousName = chapterItemBean.mName;
				break;
			}
		}
		return previousName;
	}

	public void refreshChapAssets(ChapAsset mChapAsset){
		this.mChapAsset = mChapAsset;
		// Full refresh, since any row's asset icon may change.
		notifyDataSetChanged();
	}

	public void refreshChapHotStatus(List<Integer> hotChapterIds){
		this.hotChapterIds = hotChapterIds;
		// Full refresh, since any row's hot tag may change.
		notifyDataSetChanged();
	}

	public void setSelectedChapter(ChapterItem selectedChapter){
		this.mSelectedChapter = selectedChapter;
		// Only a group expansion inside performExpandChapter notifies the adapter here.
		performExpandChapter(mSelectedChapter);
	}

	/**
	 * Asset state for the icon rule: isFree hides every icon, and assetList holds ids that are
	 * compared with chapter mId + 1.
	 */
	public static class ChapAsset{
		public boolean isFree;

		public List<Integer> assetList = new ArrayList<>();

		public void add(int chapId){
			assetList.add(chapId);
		}
	}


	/**
	 * Rebuilds the rows the same way as the constructor but makes no notify call, so the display
	 * changes only once the adapter is notified.
	 */
	public void updateData(ArrayList<ChapterItem> chapList, int mPosition, BaseBook mAbsBook) {
		if(mChapList == null)
			mChapList = new ArrayList<>();
		else
			mChapList.clear();

		if(chapList != null)
		{
			for(int i = 0; i < chapList.size(); i ++)
			{
				ChapterItem chapterItem = chapList.get(i);
				boolean hasChildren = (i + 1) < chapList.size() && (chapList.get(i + 1).mLevel != 1);
				ChapterItemBean chapterItemBean = new ChapterItemBean(chapterItem, hasChildren, true, false);
				mChapList.add(chapterItemBean);
			}
		}

		this.mAbsBook = mAbsBook;
	}

	public interface OnItemClickListener
	{
		void onItemClick(View view, int position);
	}

	public interface OnItemLongClickListener
	{
		boolean onItemLongClick(View view, int position);
	}

	/**
	 * Expand and collapse callbacks fired by a parent row's arrow; implemented by the private
	 * itemClickListener below.
	 */
	public interface ItemClickListener
	{
		void onExpandChildren(ChapterItemBean catalogBean);

		void onHideChildren(ChapterItemBean catalogBean);
	}



	private final ItemClickListener itemClickListener = new ItemClickListener() {
		@Override
		public void onExpandChildren(ChapterItemBean catalogBean) {
			// Falls back to 0 when the bean is not visible.
			int parentPos = 0;
			for (int i = 0; i < mChapList.size(); i++) {
				if(mChapList.get(i).mId == catalogBean.mId){
					parentPos = i;
					break;
				}
			}
			add(catalogBean, parentPos);
			// In descending order the children go in at parentPos, so a parent at the top is
			// pushed down; scrolling to row 0 keeps the new rows in view. The cast requires the
			// recycler to use a LinearLayoutManager.
			if (sortByDesc) {
				if (parentPos == 0) {
					LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
					layoutManager.scrollToPositionWithOffset(0,0);
				}
			}
		}

		@Override
		public void onHideChildren(ChapterItemBean catalogBean) {
			remove(catalogBean);
		}

	};
	/**
	 * Restores the group stored under catalogBean.mId; with no stored group, nothing is inserted
	 * and a zero-length insert is notified.
	 */
	public void add(ChapterItemBean catalogBean,int parentPos) {
		if(catalogBean == null){
			return;
		}
		if (!sortByDesc) {
			int insertPos = parentPos + 1;
			int insertNum = 0;
			for (DeletedItemBean deletedItem:deletedList) {
				if(deletedItem.id == catalogBean.mId){
					List<ChapterItemBean> deletedItems = deletedItem.deletedItems;
					insertNum = deletedItems.size();
					if (insertNum > 1) {
						ChapterItemBean chapterItemBean1 = deletedItems.get(0);
						ChapterItemBean chapterItemBean2 = deletedItems.get(1);
						// Compares the first two stored ids to tell which order remove() stored
						// them in. Repeated inserts at one index reverse a sequence, so the loop
						// direction lands the children ascending: stored [7,6,5] inserted as 7, 6,
						// 5 at row 4 becomes [5,6,7].
						boolean isDesc = chapterItemBean1.mId > chapterItemBean2.mId;
						if (isDesc) {
							for (ChapterItemBean chapterItemBean : deletedItems) {
								chapterItemBean.isExpand = true;
								mChapList.add(insertPos, chapterItemBean);
							}
						}else {
							for (int i = insertNum - 1; i >= 0; i--) {
								ChapterItemBean chapterItemBean =  deletedItems.get(i);
								chapterItemBean.isExpand = true;
								mChapList.add(insertPos, chapterItemBean);
							}
						}
					}else if (insertNum == 1) {
						mChapList.add(insertPos, deletedItems.get(0));
					}
					break;
				}
			}
			notifyItemRangeInserted(insertPos, insertNum);
		}else {
			int insertNum = 0;
			for (DeletedItemBean deletedItem:deletedList) {
				if(deletedItem.id == catalogBean.mId){
					List<ChapterItemBean> deletedItems = deletedItem.deletedItems;
					insertNum = deletedItems.size();
					if (insertNum > 1) {
						ChapterItemBean chapterItemBean1 = deletedItems.get(0);
						ChapterItemBean chapterItemBean2 = deletedItems.get(1);
						// Descending: children go in at parentPos, pushing the parent down, and
						// the loop direction leaves the highest id first: stored [7,6,5] inserted
						// as 5, 6, 7 gives [7,6,5] above the parent.
						boolean isDesc = chapterItemBean1.mId > chapterItemBean2.mId;
						if (isDesc) {
							for (int i = insertNum - 1; i >= 0; i--) {
								ChapterItemBean chapterItemBean =  deletedItems.get(i);
								chapterItemBean.isExpand = true;
								mChapList.add(parentPos, chapterItemBean);
							}
						}else {
							for (ChapterItemBean chapterItemBean : deletedItems) {
								chapterItemBean.isExpand = true;
								mChapList.add(parentPos, chapterItemBean);
							}
						}
					}else if (insertNum == 1) {
						mChapList.add(parentPos, deletedItems.get(0));
					}
					break;
				}
			}
			notifyItemRangeInserted(parentPos, insertNum);
		}

	}

	/**
	 * Cuts the child rows of catalogBean out and stores them. Children are the contiguous
	 * non-level-1 rows after the parent when ascending, or before it when descending.
	 */
	protected void remove(ChapterItemBean catalogBean)
	{
		// 0 when the bean is not visible.
		int parentPos = 0;
		for (int i = 0; i < mChapList.size(); i++) {
			if(mChapList.get(i).mId == catalogBean.mId){
				parentPos = i;
				break;
			}
		}

		int startPos = 0;
		int removeNum = 0;
		if (sortByDesc) {
			startPos = parentPos - 1;
			for (int i = startPos; i >= 0; i--) {
				ChapterItemBean catalogBeanChild = mChapList.get(i);
				if(catalogBeanChild.mLevel == 1){
					break;
				}
				catalogBeanChild.isExpand = false;
				removeNum++;
			}
		}else {
			startPos = parentPos + 1;
			for (int i = startPos; i < mChapList.size(); i++) {
				ChapterItemBean catalogBeanChild = mChapList.get(i);
				if(catalogBeanChild.mLevel == 1){
					break;
				}
				catalogBeanChild.isExpand = false;
				removeNum++;
			}
		}
		List<ChapterItemBean> deleteChapterList = new ArrayList<>();
		if (sortByDesc) {
			// Converts the scan start into the lowest removed index: with the parent at 5 and
			// children at 2..4, startPos 4 becomes 2. A parent at row 0 with nothing above clamps
			// to 0.
			startPos = Math.max(startPos - removeNum + 1, 0);
			int deletedId = mChapList.get(parentPos).mId;
			//注意number从大到小
			String chapterName = mChapList.get(parentPos).mName;
			// Removing from the highest index keeps lower indices valid, and stores the group in
			// reverse display order, which add() detects.
			for(int i = startPos + removeNum - 1;i >= startPos;i--){
				ChapterItemBean chapterItemBeanDelete = mChapList.remove(i);
				deleteChapterList.add(chapterItemBeanDelete);
			}
			DeletedItemBean deletedItemBean = new DeletedItemBean(deletedId, deleteChapterList);
			// Drops any earlier group for this parent so each parent has one stored entry.
			removeDeletedEntries(deletedId);
			deletedList.add(deletedItemBean);
			notifyItemRangeRemoved(startPos, removeNum);
		}else {
			// The row just before the first child is the parent.
			int deletedId = mChapList.get(startPos - 1).mId;
			for(int i = startPos + removeNum - 1;i >= startPos;i--){
				ChapterItemBean chapterItemBeanDelete = mChapList.remove(i);
				deleteChapterList.add(chapterItemBeanDelete);
			}
			DeletedItemBean deletedItemBean = new DeletedItemBean(deletedId, deleteChapterList);
			removeDeletedEntries(deletedId);
			deletedList.add(deletedItemBean);
			notifyItemRangeRemoved(startPos, removeNum);
		}

	}

	private void removeDeletedEntries(int parentId) {
		for (int i = deletedList.size() - 1; i >= 0; i--) {
			if (deletedList.get(i).id == parentId) {
				deletedList.remove(i);
			}
		}
	}

	/**
	 * Pairs a parent id with its hidden children, held in reverse of their on-screen order at
	 * collapse time.
	 */
	static class DeletedItemBean{
		//已删除的子元素
		public List<ChapterItemBean> deletedItems;
		//父章节id
		public int id;

		public DeletedItemBean(int id, List<ChapterItemBean> deletedItems){
			this.id = id;
			this.deletedItems = deletedItems;
		}


	}
}
