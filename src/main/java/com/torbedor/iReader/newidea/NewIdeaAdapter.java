/*
 * Feeds an ArrayList of ideas into a RecyclerView, one IdeaViewHolder per row inflated from
 * new_idea_item_layout. Each bind fills the holder, hides the divider on the last row and installs
 * click handlers that capture the position at bind time. A like tap checks the network and login,
 * reports the tap and toggles the like view. The view's state change then sends the like request
 * through IdeaLikeManager and shows a toast for the result. Item, content and comment taps go to
 * listeners that must be set before rows bind.
 */
package com.torbedor.iReader.newidea;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.account.LoginHelper;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.plugin.PluginBridge;

import java.util.ArrayList;

public class NewIdeaAdapter extends RecyclerView.Adapter<IdeaViewHolder> {

    /**
     * setList can replace this reference, even with null; getItemCount and getList both tolerate
     * null.
     */
    private ArrayList<IdeaBean> ideaList = new ArrayList<>();

    /**
     * Passed to each holder as its circle id and used in tap tracking.
     */
    String pageName;

    int pageType;

    private AvatarClickListener avatarClickListener;
    private CommitClickListener commitClickListener;
    private ItemClickListener itemClickListener;

    NewIdeaAdapter(String pageName,int pageId ,int pageType){
        this.pageName = pageName;
        this.pageType = pageType;
    }

    @Override
    public int getItemCount() {
        return ideaList!=null?ideaList.size():0;
    }

    /**
     * Swaps null for an empty list and returns the live list itself, so changes made through it
     * need an adapter notify to show.
     */
    public ArrayList<IdeaBean> getList() {
        if (ideaList == null) {
            ideaList = new ArrayList<>();
        }
        return ideaList;
    }

    /**
     * Stores the reference as given; the caller must notify the adapter afterwards.
     */
    public void setList(ArrayList<IdeaBean> ideaList) {
        this.ideaList = ideaList;
    }

    public void setOnAvatarClickListener(AvatarClickListener listener){
        avatarClickListener = listener;
    }

    public void setOnCommitClickListener(CommitClickListener listener){
        commitClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener){
        itemClickListener = listener;
    }

    @Override
    public IdeaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_idea_item_layout, parent, false);
        return new IdeaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IdeaViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.bind(ideaList.get(position),pageName, pageType);
        // With 5 items, only position 4 hides its divider.
        holder.setDividerVisibility(position == ideaList.size() - 1 ? View.GONE : View.VISIBLE);
        // Handlers are set again on every bind because holders are reused; each captures this
        // position, so a list change must be followed by a notify to rebind.
        bindItemListeners(holder, position);
    }

    private void bindItemListeners(IdeaViewHolder holder, final int position) {
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A net type of -1 ends the tap with a failure toast before login is checked.
                int netType = DeviceInforPlugin.getNetTypeImmediately(AppState.getAppContext());
                if (netType == -1) {
                    AppState.showToast(AppState.getString(R.string.booklist_detail_do_like_fail));
                    return;
                }
                //是否登录
                if (PluginBridge.isLoginSuccess()) {
                    // The item is read from the list at tap time, using the captured position.
                    final IdeaBean ideaItem = ideaList.get(position);
                    if (ideaItem instanceof ServerIdeaBean){
                        // Only ServerIdeaBean items report the tap, and their tag must not be null.
                        // Other items only animate.
                        NewIdeaPoint.Companion.clickWindow(pageName,pageType, ideaList.get(position).topic_id, ((ServerIdeaBean) ideaItem).tag.equals("热门") ? "是" : "否", new ArrayList<Contents>() {{add(new Contents("点赞", String.valueOf(position), ideaItem.topic_id, "button"));}});
                        holder.likeView.startAnimator();
                    }else {
                        holder.likeView.startAnimator();
                    }
                } else {
                    // Runs the same steps as the signed-in path, deferred until login succeeds.
                    Runnable loginSuccessFun = () -> {
                        final IdeaBean ideaItem = ideaList.get(position);
                        if (ideaItem instanceof ServerIdeaBean){
                            NewIdeaPoint.Companion.clickWindow(pageName,pageType, ideaList.get(position).topic_id, ((ServerIdeaBean) ideaItem).tag.equals("热门") ? "是" : "否", new ArrayList<Contents>() {{add(new Contents("点赞", String.valueOf(position), ideaItem.topic_id, "button"));}});
                            holder.likeView.startAnimator();
                        }else {
                            holder.likeView.startAnimator();
                        }
                    };
                    Runnable loginCancelFun = () -> {
                        // nothing
                    };
                    // The like happens only through loginSuccessFun; the other two runnables do
                    // nothing.
                    LoginHelper.checkAccountAuth(
                            "idea",
                            loginSuccessFun,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // nothing
                                }
                            },
                            "登录后才能进行点赞操作",
                            AppState.getString(R.string.dialog_idea_content_phone),
                            "",
                            loginCancelFun
                    );
                }
            }
        });
        // Fires from NewLikeView.startAnimator with the new state. The same request goes out for
        // both like and unlike, and only the toast text depends on liked.
        holder.likeView.setOnStateChange(new NewLikeView.StateChangeListener() {
            @Override
            public void onSateChange(Boolean liked, Long likeCount) {
                IdeaLikeManager.getInstance().requestLiked(ideaList.get(position),new IdeaLikeManager.RequestCallback(){

                    @Override
                    public void onError() {
                        if (liked) {
                            PluginBridge.showToast(R.string.detail_vote_fail);
                        } else {
                            PluginBridge.showToast(R.string.detail_vote_cancel_fail);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(liked){
                            PluginBridge.showToast(R.string.detail_vote_success);
                        }else{
                            PluginBridge.showToast(R.string.detail_vote_cancel_success);
                        }
                    }
                });
            }
        });
        // Installed only if the listener exists when the row binds; a listener set later reaches
        // rows only once they rebind.
        if(itemClickListener!=null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v,position,ideaList.get(position));

                }
            });
            holder.commitContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v,position,ideaList.get(position));
                }
            });
        }
        // Same rule for comment taps: the listener must be set before binding.
        if(commitClickListener!=null){
            holder.commentCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commitClickListener.onCommitClick(v,position,ideaList.get(position));
                }
            });
        }
    }

    //头像点击回调
    public interface AvatarClickListener{
        void onAvatarClick(View view,int position,IdeaBean ideaBean);
    }

    /**
     * Receives comment-count taps with the bind-time position and its item.
     */
    public interface CommitClickListener{
        void onCommitClick(View view,int position,IdeaBean ideaBean);
    }


    public interface ItemClickListener{
        void onItemClick(View view,int position,IdeaBean ideaBean);
    }



}
