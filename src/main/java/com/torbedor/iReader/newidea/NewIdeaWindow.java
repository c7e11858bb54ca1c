/*
 * Shows a dialog listing the ideas for one book resource, loaded page by page from an IdeaManager.
 * Prepare stores the ids and creates the adapter, and the listener setters must be called before
 * show, because initViews wires only listeners that are already set. show inflates the layout,
 * picks the spinner or error view from the network type and opens the dialog. LoadData requests
 * page 1, and IdeasLoadedCallback either appends pages, revealing the list on first success, or
 * refreshes one clicked item. Scrolling near the end requests the next page. Clicks record
 * lastTopicId so that a later reloadData can refresh that item's comment info.
 */
package com.torbedor.iReader.newidea;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.bookshelf.window.BaseWindow;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.CustomDialogBuilder;

import java.util.ArrayList;

public class NewIdeaWindow extends BaseWindow<BaseFragment> {
    /**
     * Static, so all instances share this rectangle; it is used only by exposeVisibleItems.
     */
    private static Rect visibleRect = new Rect();
    public String bookName;
    View contentView;
    IdeaManager loader;
    NewIdeaAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    TextView allIdeaCountView;
    TextView errorView;
    OnItemClickListener itemClickListener;
    OnSendCommitClickListener commitListener;
    /**
     * resourceId is passed to the loader as the book id; ideaMode chooses the request variant in
     * loadIdeas.
     */
    int resourceId, ideaMode, chapterId;
    private ExposeHelper exposeHelper = new ExposeHelper();
    BallProgressBar loadingView;
    public boolean loading = false;
    private CustomDialogBuilder dialog;
    IdeasLoadedCallback ideasCallback = new IdeasLoadedCallback();
    /**
     * One-based page counter, advanced only by the scroll listener and reset by LoadData.
     */
    int pageIndex = 1;
    int pageSize = 20;
    /**
     * Starts at exactly one page, so the paging test 1 * 20 < 20 fails and no second page is
     * requested until a response stores the real total.
     */
    int totalIdeaCount = 1 * pageSize;
    /**
     * Blocks duplicate next-page requests while one is in flight, and forces the callback into
     * append mode.
     */
    boolean loadingMore = false;
    // topic of the last clicked item; "None" when no item waits for a refresh
    String lastTopicId = "None";
    int fromType;


    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    public NewIdeaWindow(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * A network type of -1 shows the error view, and any other value shows the spinner. The list
     * stays hidden either way until data arrives.
     */
    private void refreshNetState() {
        if (AppConfig.getNetType() == -1) {
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Reports visible items directly to their holders, without ExposeHelper. Only height is
     * tested, against half the measured height by integer division: a 101 px item needs more than
     * 50 px visible. Holders implementing HolderExposeListener are notified whatever
     * needExposeBySelf returns.
     */
    private void exposeVisibleItems() {
        if (recyclerView == null ||
                layoutManager == null)
            return;

        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        // A negative position means nothing is visible, for example an empty list.
        if (firstPosition < 0 || lastPosition < 0) return;

        for (int loopIndex = firstPosition; loopIndex <= lastPosition; loopIndex++) {
            View rootView = layoutManager.findViewByPosition(loopIndex);
            if (rootView != null) {
                rootView.getGlobalVisibleRect(visibleRect);
                boolean isPartSatisfy = visibleRect.height() > rootView.getMeasuredHeight() / 2;
                if (isPartSatisfy) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(rootView);
                    if (holder instanceof ExposeHelper.HolderExposeListener) {
                        ((ExposeHelper.HolderExposeListener) holder).onHolderExpose(rootView);
                    }
                }
            }
        }
    }

    /**
     * Works in two modes. With no pending click, an empty list, or a next page in flight, the
     * response is appended as a new page. Otherwise it only refreshes the comment info of the item
     * clicked last, and the rest of the response is dropped.
     */
    private class IdeasLoadedCallback implements IdeaManager.IdeaListCallback {
        @Override
        public void onIdeasLoaded(boolean loadSuccess, ArrayList<IdeaBean> items, int page, int totalCount, boolean hasNext) {
            if (loadSuccess) {
                if (items != null) {
                    if (lastTopicId == "None" || adapter.getList().size() <= 0 || loadingMore) {
                        adapter.getList().addAll(items);

                        // The server total is stored before the highlight adjustment, so paging
                        // uses the server count. With 35 from the server and a local highlight,
                        // the label shows 36 while paging compares against 35.
                        totalIdeaCount = totalCount;
                        boolean hasHighLight = false;
                        for (IdeaBean bean : adapter.getList()) {
                            if (bean instanceof BookHighLight) {
                                hasHighLight = true;
                                break;
                            }
                        }
                        totalCount += hasHighLight ? 1 : 0;

                        if (allIdeaCountView != null) {
                            allIdeaCountView.setText("全部想法 " + totalCount);
                        }
                        adapter.notifyDataSetChanged();

                        // The list is revealed on the first successful load after it was hidden.
                        // The ExposeListener given here does nothing, so exposure reaches only
                        // holders that handle it themselves through needExposeBySelf.
                        if (recyclerView.getVisibility() == View.GONE) {
                            recyclerView.setVisibility(View.VISIBLE);
                            exposeHelper.setRecyclerViewExposeListener(recyclerView, new ExposeHelper.ExposeListener() {
                                @Override
                                public void onExpose(View view, int position) {

                                }
                            });
                        }

                        if (loadingView.getVisibility() == View.VISIBLE)
                            loadingView.setVisibility(View.GONE);

                        if (errorView.getVisibility() == View.VISIBLE)
                            errorView.setVisibility(View.GONE);

                        loadingMore = false;
                    } else {
                        // refresh only the item that was clicked last
                        for (IdeaBean bean : items) {
                            if (bean == null || bean.topic_id == null) {
                                continue;
                            }
                            if (bean.topic_id.equals(lastTopicId)) {
                                // Only ServerIdeaBean carries commentInfo. The list entry with the
                                // same topic id is cast to ServerIdeaBean on the assumption that
                                // it is the same type.
                                boolean isServerIdea = bean instanceof ServerIdeaBean;
                                if (isServerIdea) {
                                    for (IdeaBean bean1 : adapter.getList()) {
                                        if (bean1 == null || bean1.topic_id == null) {
                                            continue;
                                        }
                                        if (bean1.topic_id.equals(lastTopicId) && isServerIdea) {
                                            ((ServerIdeaBean) bean1).commentInfo = ((ServerIdeaBean) bean).commentInfo;
                                            adapter.notifyDataSetChanged();
                                            // Cleared after the first match, so later responses go
                                            // back to appending and reloadData stops reloading.
                                            lastTopicId = "None";
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // A failed load hides both the list and the spinner; tapping the error view runs
                // LoadData again.
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs the adapter created in Prepare and an itemClickListener set beforehand, or item clicks
     * are not wired.
     */
    private void initRecyclerView(View contentView) {
        recyclerView = contentView.findViewById(R.id.rec_new_idea);
        layoutManager = new LinearLayoutManager(contentView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // This single listener slot is separate from listeners added with addOnScrollListener,
        // such as the one ExposeHelper installs.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                int lastIndex = layoutManager.getItemCount() - 1;
                // Near the end means fewer than 4 items below the last visible one: with 40 items,
                // lastIndex is 39, and a last visible index of 36 gives 3, which triggers the
                // check.
                boolean mayMore = lastIndex - lastVisibleIndex < 4;

                if (mayMore) {
                    // With a page size of 20 and a total of 35, page 1 gives 20 < 35 and requests
                    // page 2; after that 40 < 35 fails and paging stops.
                    if (!loadingMore && pageIndex * pageSize < totalIdeaCount) {
                        loadingMore = true;

                        pageIndex++;
                        loadIdeas(chapterId, resourceId, ideaMode, "", pageIndex, pageSize, ideasCallback);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        if (itemClickListener != null)
            adapter.setOnItemClickListener(new NewIdeaAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, IdeaBean item) {
                    itemClickListener.onItemClick(view, position, item, "想法");

                    // Remembered so reloadData can later refresh this item's comment info.
                    lastTopicId = item.topic_id;
                }
            });

         adapter.setOnAvatarClickListener(new NewIdeaAdapter.AvatarClickListener() {
             @Override
             public void onAvatarClick(View view, int position, IdeaBean bean) {
                 Bundle bd = new Bundle();
                 bd.putString("userName", bean.getUserId());
                 // For the user's own idea, the account avatar is used instead of the bean's icon.
                 bd.putString("userIcon", bean.isOrthersIdea() ? bean.getUserIcon() : AccountManager.getInstance().getUserAvatar());

                 // The avatar click is reported only for server ideas, with a flag taken from the
                 // bean's label.
                 if (bean instanceof ServerIdeaBean) {
                     NewIdeaPoint.Companion.clickWindow(bookName, fromType, bean.getTopicId(), ((ServerIdeaBean) bean).label.equals("热门") ? "是" : "否",
                             new ArrayList<Contents>(){{add(new Contents("头像",String.valueOf(position),bean.getUserId(),"picture"));}});
                 }
             }
         });

        adapter.setOnCommitClickListener(new NewIdeaAdapter.CommitClickListener() {
            @Override
            public void onCommitClick(View view, int position, IdeaBean item) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(view, position, item, "评论");

                lastTopicId = item.topic_id;
            }
        });
    }

    private void initViews(View contentView) {
        loadingView = contentView.findViewById(R.id.load_view);
        allIdeaCountView = contentView.findViewById(R.id.txt_all_idea);
        errorView = contentView.findViewById(R.id.load_error);

        initRecyclerView(contentView);


        contentView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned in show after initViews returns, so it exists by the time
                // this button can be tapped.
                dialog.dismiss();
                NewIdeaPoint.Companion.clickWindow(bookName, fromType, "None", "None",
                        new ArrayList<Contents>() {{
                            add(new Contents("关闭", null,null,"button"));}});
            }
        });
        if (commitListener != null)
            contentView.findViewById(R.id.Rel_submit_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   commitListener.onSendCommitClick(adapter.getList());
                }
            });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);

                // Restarts paging from page 1 and clears the current list.
                LoadData();
            }
        });
    }

    /**
     * In mode 1, the first BookHighLight is dropped from the list and the label is reset before
     * each request. Mode -3 sends the chapter id, and every other mode sends -1.0. The loader is
     * always given 20 as the page size, so the pageSize argument only matters to the paging
     * arithmetic.
     */
    private void loadIdeas(int chapterId, int bookId, int ideaMode, String sort, int pageIndex, int pageSize, IdeaManager.IdeaListCallback callback) {
        double chapId = -1.0;

        if (ideaMode == 1) {
            for (IdeaBean bean : adapter.getList()) {
                if (bean instanceof BookHighLight) {
                    // The loop stops right after removing, so iteration never continues over the
                    // changed list.
                    adapter.getList().remove(bean);
                    break;
                }
            }

            if (allIdeaCountView != null) {
                allIdeaCountView.setText("全部想法 " + totalIdeaCount);
            }
            adapter.notifyDataSetChanged();
        } else if (ideaMode == -3) {
            chapId = chapterId;
        }

        loader.loadNewIdeaList(bookId, chapId, null, pageIndex, 20, sort, callback);
    }


    /**
     * Resets paging and the list, then requests page 1. loading is set once here and not cleared
     * by this class.
     */
    public void LoadData() {
        pageIndex = 1;
        pageSize = 20;

        adapter.getList().clear();
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
        loadIdeas(chapterId, resourceId, ideaMode, "", pageIndex, pageSize, ideasCallback);

        loading = true;
    }

    /**
     * Must run before show, because initRecyclerView attaches the adapter created here.
     */
    public void Prepare(Activity activity, IdeaManager ideaManger, int chapterId, int mode, int resId, String bookName, int fromType) {
        this.resourceId = resId;
        this.ideaMode = mode;
        this.chapterId = chapterId;
        this.loader = ideaManger;
        this.bookName = bookName;
        this.fromType = fromType;

        adapter = new NewIdeaAdapter(bookName, resId, fromType);
    }

    /**
     * Reloads the current page only when a click is pending. The response then takes the
     * callback's refresh branch, as long as the list is non-empty and no next page is loading.
     */
    public void reloadData() {
        if (lastTopicId != "None") {
            loadIdeas(chapterId, resourceId, ideaMode, "", pageIndex, pageSize, ideasCallback);
        }
    }

    /**
     * Sets exposeState to 2 on every loaded bean before re-reporting the items that are visible
     * now.
     */
    public void resume() {
        if (adapter != null) {
            for (IdeaBean bean : adapter.getList()) {
                bean.exposeState = 2;
            }
            exposeVisibleItems();
        }
    }

    /**
     * Sets noteType to 1 for an idea and 2 otherwise. The first BookHighLight already in the list
     * is updated in place. When there is none, newItem is inserted at the top and the total and
     * label go up by one.
     */
    public void updateDiff(String remark, BookHighLight newItem, Boolean isIdeaItem) {
        if (newItem != null) {
            newItem.mIdea.noteType = isIdeaItem ? 1 : 2;
            newItem.remark = remark;
        }
        boolean hasHighLight = false;
        for (IdeaBean bean : adapter.getList()) {
            if (bean instanceof BookHighLight) {
                BookHighLight item = (BookHighLight) bean;
                item.remark = remark;
                item.mIdea.noteType = isIdeaItem ? 1 : 2;
                adapter.notifyDataSetChanged();

                hasHighLight = true;
                break;
            }
        }

        if (!hasHighLight) {
            adapter.getList().add(0, newItem);
            totalIdeaCount++;

            if (allIdeaCountView != null) {
                allIdeaCountView.setText("全部想法 " + totalIdeaCount);
            }
            adapter.notifyDataSetChanged();
        }
    }




    public interface OnSendCommitClickListener {
        void onSendCommitClick(ArrayList<IdeaBean> list);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, IdeaBean item, String clickPart);
    }

    public void setOnItemClickListener(OnItemClickListener clickLinstener) {
        this.itemClickListener = clickLinstener;
    }

    public void setOnSendCommitClickListener(OnSendCommitClickListener clickLinstener) {
        this.commitListener = clickLinstener;
    }

    /**
     * Builds a fresh view tree and dialog on each call, relying on the adapter and listeners from
     * Prepare and the setters.
     */
    @Override
    public void show() {
        contentView = View.inflate(getFragment().getContext(), R.layout.new_idea_layout, null);
        initViews(contentView);

        refreshNetState();

        dialog = CustomDialogBuilder.newDialog(getFragment().getContext())
                .setTheme(R.style.DialogYesDimEnabled)
                .setContent(contentView)
                .setCanceledOnTouchOutside(true)
                .setCancelable(true)
                .setHideNavigationBar(ReadSettingsManager.getInstance().getReadConfig().isImmersive())
                .setBackgroundResource(R.drawable.bg_new_idea)
                .create();
        dialog.show();
    }

    /**
     * Left empty; the window is closed through the dialog, either by the close button or by
     * cancelling it.
     */
    @Override
    public void dismiss() {

    }
}
