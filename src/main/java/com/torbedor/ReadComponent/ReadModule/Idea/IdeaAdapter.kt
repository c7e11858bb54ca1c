/*
 * Binds a list of IdeaBean entries to recycled rows in the book reader, keeping each row's child
 * views in a ViewHolderForIdeaList stored as the row's tag. getView decides which badges, like
 * controls and author mark to show. It bases this on each bean's privacy flag, the
 * isFromParagraphClick flag, and whether the bean has both a cycle id and a topic id. Tapping the
 * like icon changes the shown count at once and sends a signed request through HttpChannel. The
 * response either writes the new liked state and count into the bean or restores the row from the
 * bean's unchanged values. setList replaces or extends the backing list and then calls
 * notifyDataSetChanged so the list redraws.
 */
package com.torbedor.ReadComponent.ReadModule.Idea

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.account.AccountManager
import com.torbedor.iReader.account.AccountTask
import com.torbedor.iReader.app.AppPaths
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.app.DeviceInforPlugin
import com.torbedor.iReader.app.UrlBuilder
import com.torbedor.iReader.common.R
import com.torbedor.iReader.idea.bean.IdeaBean
import com.torbedor.iReader.plugin.PluginBridge
import com.torbedor.iReader.tools.Util
import com.torbedor.net.HttpChannel
import org.json.JSONObject

/**
 * mItemBeans is the list that getCount and getView read, and null counts as empty;
 * bookBrowserFragment supplies the activity used for inflating rows, the resources used for
 * colours and the book used for the stat fields.
 */
class IdeaAdapter(

    var mItemBeans: ArrayList<IdeaBean>?,
    var mIsNight: Boolean,
    val isFromParagraphClick: Boolean,
    val bookBrowserFragment: BookBrowserFragment

) : BaseAdapter() {
    /**
     * Returns the boxed position itself, not the bean, so a caller that wants the IdeaBean must
     * index mItemBeans with the position.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        // A null list reports zero rows, so the list never asks getView for a row and the non-null
        // assertion on mItemBeans there is not reached.
        return if (mItemBeans == null) 0 else mItemBeans!!.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var holderForIdeaList: ViewHolderForIdeaList?
        var convertViewLocal: View?
        val poplistItem = mItemBeans!![position]
        // A fresh row is inflated with no parent and gets its holder attached as its tag in
        // initHolder; a recycled row gets its holder back from that tag, so every visibility and
        // listener below is set again for the current bean.
        if (convertView == null) {
            holderForIdeaList = ViewHolderForIdeaList()
            convertViewLocal = View.inflate(bookBrowserFragment.activity, R.layout.list_item_idea, null)
            initHolder(holderForIdeaList, convertViewLocal)
        } else {
            convertViewLocal = convertView
            holderForIdeaList = convertView.tag as ViewHolderForIdeaList
        }
        // INVISIBLE rather than GONE keeps the lock icon's space, so public and private rows keep
        // the same layout.
        holderForIdeaList.iv_permission!!.visibility = if (poplistItem.isPrivate()) View.VISIBLE else View.INVISIBLE
        // Private ideas, and every row when the list was not opened from a paragraph tap, hide all
        // five social widgets; the other branch sets the same five views on each path, so a
        // recycled row never keeps the previous bean's badges.
        if (poplistItem.isPrivate() || !isFromParagraphClick) {
            holderForIdeaList.iv_up!!.visibility = View.INVISIBLE
            holderForIdeaList.tv_up!!.visibility = View.INVISIBLE
            holderForIdeaList.iv_author!!.visibility = View.INVISIBLE
            holderForIdeaList.iv_vip!!.visibility = View.INVISIBLE
            holderForIdeaList.tv_level!!.visibility = View.INVISIBLE
        } else {
            holderForIdeaList.iv_vip!!.visibility = View.VISIBLE
            val levellInfoFromRemote: Int = poplistItem.level
            // Only a positive level shows the level text; for example level 3 shows "LV3" and
            // level 0 is hidden.
            holderForIdeaList.tv_level!!.visibility = if (levellInfoFromRemote > 0) View.VISIBLE else View.INVISIBLE
            val lp: RelativeLayout.LayoutParams = holderForIdeaList.iv_vip!!.layoutParams as RelativeLayout.LayoutParams
            if (!TextUtils.isEmpty(poplistItem.userVipStatus)) {
                holderForIdeaList.iv_vip!!.setImageDrawable(null);
                lp.rightMargin = 0
            } else {
                holderForIdeaList.iv_vip!!.setImageDrawable(null)
                lp.rightMargin = 0
            }
            holderForIdeaList.tv_level!!.text = "LV" + poplistItem.level
            // Like controls appear only when both ids are present, because setLikeClick sends them
            // as the circleId and topicId request parameters.
            if (!TextUtils.isEmpty(poplistItem.cycleId) && !TextUtils.isEmpty(poplistItem.topicId)) {
                holderForIdeaList.iv_up!!.visibility =View.VISIBLE
                holderForIdeaList.tv_up!!.visibility = View.VISIBLE
                if (poplistItem.isAuthor) {
                    holderForIdeaList.iv_author!!.visibility = View.VISIBLE;
                    // 动态修改layout
                    val lp: RelativeLayout.LayoutParams = holderForIdeaList.iv_author!!.layoutParams as RelativeLayout.LayoutParams
                    // Passing 0 removes ALIGN_PARENT_RIGHT, so the author badge sits just left of
                    // the visible like icon instead of at the row's right edge.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                    lp.addRule(RelativeLayout.LEFT_OF, holderForIdeaList.iv_up!!.id)
                } else {
                    holderForIdeaList.iv_author!!.visibility =View.INVISIBLE
                }
                // The count colour shows the bean's current liked state: accent when liked,
                // secondary when not.
                if (poplistItem.liked) {
                    holderForIdeaList.tv_up!!.setTextColor(this.bookBrowserFragment.resources.getColor(R.color.color_common_text_accent))
                } else {
                    holderForIdeaList.tv_up!!.setTextColor(this.bookBrowserFragment.resources.getColor(R.color.color_common_text_secondary))
                }
                // The like listener disables the icon while a request is pending, so binding makes
                // it clickable again for the bean now shown.
                holderForIdeaList.iv_up!!.setClickable(true)
                setLikeClick(holderForIdeaList.iv_up, holderForIdeaList.tv_up, holderForIdeaList.tv_count_anim, poplistItem, position)
                holderForIdeaList.tv_up!!.text = Util.getFormatNum(poplistItem.likeNum)
                // The shared mPosterInfoClickListener reads the bean back through getTag, so each
                // view gets its tag before it gets the listener.
                holderForIdeaList.tv_level!!.tag = poplistItem
                holderForIdeaList.iv_vip!!.tag = poplistItem
                holderForIdeaList.tv_level!!.setOnClickListener(mPosterInfoClickListener)
                holderForIdeaList.iv_vip!!.setOnClickListener(mPosterInfoClickListener)
            } else {
                holderForIdeaList.iv_up!!.visibility=  View.INVISIBLE
                holderForIdeaList.tv_up!!.visibility = View.INVISIBLE
                if (poplistItem.isAuthor) {
                    holderForIdeaList.iv_author!!.visibility =View.VISIBLE;
                    // 动态修改layout
                    val lp: RelativeLayout.LayoutParams = holderForIdeaList.iv_author!!.layoutParams as RelativeLayout.LayoutParams
                    // With the like controls hidden, the author badge is pinned to the parent's
                    // right edge.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                } else {
                    holderForIdeaList.iv_author!!.visibility = View.INVISIBLE
                }
            }
        }
        holderForIdeaList.tv_user!!.text = poplistItem.nickName
        // The formatted remark is preferred whenever it is non-null, and the raw remark is the
        // fallback.
        holderForIdeaList.tv_content!!.text = if (poplistItem.remarkFormat == null) poplistItem.remark else poplistItem.remarkFormat
        // The divider is hidden only on the last row of a list with fewer than 20 rows; with 5
        // rows, position 4 hides it, while with 20 rows every divider shows.
        holderForIdeaList.divide_line!!.visibility = if (position == count - 1 && count < 20) View.INVISIBLE else View.VISIBLE
        setAvatar(holderForIdeaList, poplistItem)
        holderForIdeaList.tv_user!!.tag = poplistItem
        holderForIdeaList.tv_user!!.setOnClickListener(mPosterInfoClickListener)
        // A new lambda is set on each bind, so a click always reports the bean and position this
        // row currently holds.
        holderForIdeaList.vgRoot!!.setOnClickListener { onIdeaItemClick(poplistItem, position) }
        return convertViewLocal
    }

    /**
     * Looks up each child view once and stores the holder as the row's tag; the reuse branch in
     * getView depends on that tag being present.
     */
    fun initHolder(holderForIdeaList: ViewHolderForIdeaList, convertView: View) {
        holderForIdeaList.vgRoot = convertView.findViewById<View>(R.id.layoutRoot) as ViewGroup
        holderForIdeaList.tv_user = convertView.findViewById<View>(R.id.tv_user) as TextView
        holderForIdeaList.iv_permission = convertView.findViewById<View>(R.id.iv_permission) as ImageView
        holderForIdeaList.tv_up = convertView.findViewById<View>(R.id.tv_up) as TextView
        holderForIdeaList.iv_up = convertView.findViewById<View>(R.id.iv_up) as ImageView
        holderForIdeaList.iv_author = convertView.findViewById<View>(R.id.iv_author) as ImageView
        holderForIdeaList.tv_content = convertView.findViewById<View>(R.id.tv_content) as TextView
        holderForIdeaList.divide_line = convertView.findViewById(R.id.divide_line)
        holderForIdeaList.tv_count_anim = convertView.findViewById<View>(R.id.tv_count_anim) as TextView
        holderForIdeaList.iv_vip = convertView.findViewById<View>(R.id.iv_vip) as ImageView
        holderForIdeaList.tv_level = convertView.findViewById<View>(R.id.tv_level) as TextView
        convertView.setTag(holderForIdeaList)
    }

    fun onIdeaItemClick(poplistItem: IdeaBean, position: Int) {
    }

    /**
     * 设置点赞点击事件
     *
     * @param poplistItem
     */
    fun setLikeClick(ivUp: ImageView?, tvUpCount: TextView?, tvCountAnim: TextView?, poplistItem: IdeaBean, position: Int) {
        // Setting the listener replaces any earlier one on the recycled icon, and the new one
        // captures this bind's bean, views and position.
        ivUp!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 无网络
                if (DeviceInforPlugin.getNetTypeImmediately(AppState.getAppContext()) == -1) {
                    AppState.showToast(AppState.getString(R.string.booklist_detail_do_like_fail))
                    return
                }
                // Disabling the icon blocks repeated taps until the failure or response path
                // re-enables it.
                ivUp.setClickable(false)
                // The shown count changes before the request, but the bean is only changed after
                // the server reports success; for example, an unliked idea with likeNum 12 shows
                // 13 at once while the bean still holds 12.
                if (poplistItem.liked) //已点赞
                {
                    tvUpCount!!.setText(Util.getFormatNum(poplistItem.likeNum - 1))
                    tvUpCount.setTextColor(bookBrowserFragment.resources.getColor(R.color.color_common_text_secondary))
                } else //未点赞
                {
                    tvCountAnim!!.setVisibility(View.VISIBLE)
                    tvUpCount!!.setText(Util.getFormatNum(poplistItem.likeNum + 1))
                    tvUpCount.setTextColor(bookBrowserFragment.resources.getColor(R.color.color_common_text_accent))
                    // Over 300 ms the value goes from 0 to 1, lifting the floating count by up to
                    // 20 dp converted to pixels and fading its alpha from 1 to 0. Halfway, it is
                    // 10 dp up at half alpha, and it is hidden when the animation ends.
                    val dimension: Int = Util.dipToPixel(AppState.getAppContext(), 20)
                    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
                    animator.setDuration(300)
                    animator.addUpdateListener { animator: ValueAnimator ->
                        tvCountAnim.setTranslationY((-dimension) * animator.animatedValue as Float)
                        tvCountAnim.setAlpha(1 - animator.animatedValue as Float)
                    }
                    animator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(ani: Animator) {
                            tvCountAnim.setVisibility(View.INVISIBLE)
                        }
                    })
                    animator.start()
                }
                // Both ids are copied from the bean, and AccountTask.addSignParam then adds its
                // signing fields to the same map before it is sent.
                val params = HashMap<String, String>()
                val circleIdStr: String = poplistItem.getCycleId()
                params["circleId"] = circleIdStr
                val topicIdStr: String = poplistItem.getTopicId()
                params["topicId"] = topicIdStr
                AccountTask.addSignParam(params)
                val httpChannel = HttpChannel()
                // Per the code's own comments, event 0 is a failed request and 5 is returned data,
                // and no other event is handled. View changes are posted through
                // AppState.getHandler() rather than made directly inside this callback.
                httpChannel.setOnHttpEventListener { channel, event, message ->
                    when (event) {
                        // 请求失败
                        0 -> {
                            // Because only the success path changes the bean, its likeNum and
                            // liked still hold the values from before the tap, so the row is
                            // restored from them.
                            AppState.getHandler().post(Runnable {
                                ivUp.setClickable(true)
                                tvUpCount!!.setText(Util.getFormatNum(poplistItem.likeNum))
                                tvUpCount.setTextColor(bookBrowserFragment.resources.getColor(if (poplistItem.liked) R.color.color_common_text_accent else R.color.color_common_text_secondary))
                            })
                            // The liked flag picks the message: a failed unlike gets the
                            // cancel-failed toast and a failed like gets the like-failed toast.
                            if (poplistItem.liked) {
                                PluginBridge.showToast(R.string.detail_vote_cancel_fail)
                            } else {
                                PluginBridge.showToast(R.string.detail_vote_fail)
                            }
                        }

                        // 返回数据
                        5 -> {
                            // The icon becomes clickable again as soon as data arrives, whatever
                            // the response turns out to contain.
                            AppState.getHandler().post(Runnable { ivUp.setClickable(true) })
                            if (message != null) {
                                val str = message as String
                                AppState.getHandler().post(Runnable {
                                    try {
                                        val jsonObj = JSONObject(str)
                                        val code: Int = jsonObj.optInt("code")
                                        // Code 0 counts as success: the liked flag is flipped and
                                        // likeNum moves by one in the same direction, so the bean
                                        // now matches the count already on screen.
                                        if (code == 0) {
                                            if (poplistItem.liked) //已点赞
                                            {
                                                poplistItem.liked = false
                                                AppState.showToast(R.string.detail_vote_cancel_success)
                                                poplistItem.likeNum = poplistItem.likeNum - 1
                                                val stat: MutableMap<String, String?> = ArrayMap()
                                                stat["page_type"] = "reading"
                                                stat["page_name"] = "\u4e66\u7c4d\u9605\u8bfb\u9875"
                                                stat["page_key"] = bookBrowserFragment.mBook!!.bookItem.mBookID.toString()
                                                stat["cli_res_type"] = "unlike"
                                                stat["cli_res_name"] = "\u53d6\u6d88\u70b9\u8d5e"
                                                stat["cli_res_id"] = poplistItem.id
                                                stat["cli_res_pos"] = position.toString()
                                                stat["block_type"] = "window"
                                                stat["block_name"] = "\u60f3\u6cd5\u5f39\u7a97"
                                            } else {
                                                poplistItem.liked = true
                                                AppState.showToast(R.string.detail_vote_success)
                                                poplistItem.likeNum = poplistItem.likeNum + 1

                                                val stat: MutableMap<String, String?> = ArrayMap()
                                                stat["page_type"] = "reading"
                                                stat["page_name"] = "\u4e66\u7c4d\u9605\u8bfb\u9875"
                                                stat["page_key"] = bookBrowserFragment.mBook!!.bookItem.mBookID.toString()
                                                stat["cli_res_type"] = "like"
                                                stat["cli_res_name"] = "\u70b9\u8d5e"
                                                stat["cli_res_pos"] = position.toString()
                                                stat["cli_res_id"] = poplistItem.id
                                                stat["block_type"] = "window"
                                                stat["block_name"] = "\u60f3\u6cd5\u5f39\u7a97"
                                            }
                                        } else {
                                            // A non-zero code restores the count and colour from
                                            // the unchanged bean and shows the failure toast for
                                            // whichever action was tried.
                                            tvUpCount!!.setText(Util.getFormatNum(poplistItem.likeNum))
                                            if (poplistItem.liked) {
                                                tvUpCount.setTextColor(bookBrowserFragment.resources.getColor(R.color.color_common_text_accent))
                                                AppState.showToast(R.string.detail_vote_cancel_fail)
                                            } else {
                                                tvUpCount.setTextColor(bookBrowserFragment.resources.getColor(R.color.color_common_text_secondary))
                                                AppState.showToast(R.string.detail_vote_fail)
                                            }
                                        }
                                    } catch (e: java.lang.Exception) {
                                        // A reply that cannot be parsed as JSON takes the same
                                        // restore-and-toast path as a non-zero code.
                                        tvUpCount!!.setText(Util.getFormatNum(poplistItem.likeNum))
                                        if (poplistItem.liked) {
                                            tvUpCount.setTextColor(bookBrowserFragment.resources.getColor(R.color.color_common_text_accent))
                                            AppState.showToast(R.string.detail_vote_cancel_fail)
                                        } else {
                                            tvUpCount.setTextColor(bookBrowserFragment.resources.getColor(R.color.color_common_text_secondary))
                                            AppState.showToast(R.string.detail_vote_fail)
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
                // Gives the channel the like URL and the signed parameter map; the outcome comes
                // back only through the listener set above.
                httpChannel.getUrlString(
                    UrlBuilder.appendURLParamNoSign(
                        UrlBuilder.URL_IDEA_LIKE),
                    params
                )
            }
        })
    }

    /**
     * 设置头像：他人的想法显示其头像，自己的想法显示当前账号的头像
     *
     * @param holderForIdeaList
     * @param poplistItem
     */
    fun setAvatar(holderForIdeaList: ViewHolderForIdeaList?, poplistItem: IdeaBean) {
        // 用户头像url
        val iconUrl: String? = if (poplistItem.isOrthersIdea()) //他人的想法
            // Someone else's idea uses the icon stored in the bean, while the user's own idea uses
            // the current account's avatar.
            poplistItem.getUserIcon() else  //用户自身的取法
            AccountManager.getInstance().getUserAvatar()
        // The chosen icon URL is mapped to a local head-picture path and stored in the holder; a
        // null holder is skipped.
        if (holderForIdeaList != null) {
            holderForIdeaList.mFilePath = AppPaths.getUsrHeadPicPath(iconUrl)
        }
    }

    /**
     * The id is the position, so an id names a different idea after setList reorders or replaces
     * the data.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * 设置列表数据
     *
     * @param tBean
     * @param bAdd  为1时用新数据替换列表，否则在已有数据后追加不重复的新数据
     */
    @Synchronized
    fun setList(tBean: ArrayList<IdeaBean>?, bAdd: Int) {
        // Null input clears the list. A non-empty current list with bAdd other than 1 gets only
        // the entries Util.getDifferent returns appended. Otherwise a non-empty input replaces the
        // list, while an empty input leaves the current list unchanged.
        if (tBean != null) {
            if (mItemBeans != null && mItemBeans!!.size != 0 && bAdd != 1) {
                //过滤掉与已保存数据重复的条目
                mItemBeans!!.addAll(Util.getDifferent(mItemBeans, tBean.clone() as ArrayList<IdeaBean>?) as MutableCollection<out IdeaBean>)
            } else {
                if (tBean.size > 0) {
                    // The clone is a shallow copy, so later changes to the caller's list do not
                    // change the adapter's rows, but both lists share the same IdeaBean objects.
                    mItemBeans = tBean.clone() as ArrayList<IdeaBean>?
                }
            }

        } else {
            mItemBeans = null
        }
        // The list is told to redraw in every case, including when nothing changed.
        notifyDataSetChanged()
    }

    /**
     * One listener instance is shared by all rows; it finds the bean through the clicked view's
     * tag, which getView sets on tv_user, and on tv_level and iv_vip when the like controls are
     * shown.
     */
    val mPosterInfoClickListener: PosterInfoClickListener = PosterInfoClickListener()

    //用户头像点击
    inner class PosterInfoClickListener : View.OnClickListener {
        // Builds a Bundle with the poster's user id and an icon chosen by the same rule as
        // setAvatar: the bean's icon for others' ideas and the account avatar for the user's own.
        override fun onClick(v: View) {
            val poplistBean: IdeaBean = v.getTag() as IdeaBean
            val bundle = Bundle()
            bundle.putString("userName", poplistBean.userId)
            bundle.putString("userIcon", if (poplistBean.isOrthersIdea()) poplistBean.userIcon else AccountManager.getInstance().getUserAvatar())
        }
    }
}
