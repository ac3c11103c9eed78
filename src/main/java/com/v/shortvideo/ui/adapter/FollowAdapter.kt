/*
 * Shows users with an avatar, a name, a gender icon and a follow control, and sends follow
 * requests from that control. The constructor's type decides how isEach is read: in the
 * TYPE_FOLLOW list "0" and "1" mean the user is followed, while elsewhere only "0" means not
 * followed. A tap on either button posts to the like-to-user endpoint, and a successful reply
 * broadcasts a ConcernMessageEvent with the returned status. refreshFollow turns a status into a
 * new isEach for matching rows and redraws the list.
 */
package com.v.shortvideo.ui.adapter

import android.graphics.drawable.Drawable
import android.widget.TextView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.liteav.demo.beauty.utils.ResourceUtils
import com.v.common.data.Constants
import com.v.common.data.bean.StatusBean
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.util.loadHeadImg
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.FollowBean
import org.greenrobot.eventbus.EventBus

class FollowAdapter(var type: Int) : BaseQuickAdapter<FollowBean, BaseViewHolder>(R.layout.item_follow) {
    override fun convert(holder: BaseViewHolder, item: FollowBean) {
        loadHeadImg(context, holder.getView(R.id.iv_header), item.headUrl)
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_info, item.introduction)
        // Sex "1" picks the male icon; any other value, null included, picks the female icon.
        // Bounds must be set because setCompoundDrawables draws using the drawable's existing
        // bounds.
        val drawableEnd: Drawable = ResourceUtils.getResources().getDrawable(if (item.sex == "1") R.mipmap.ic_male else R.mipmap.ic_female)
        drawableEnd.setBounds(0, 0, drawableEnd.minimumWidth, drawableEnd.minimumHeight)
        holder.getView<TextView>(R.id.tv_name).setCompoundDrawables(null, null, drawableEnd, null)
        if (type == Constants.TYPE_FOLLOW) {
            // In the follow list, "0" or "1" shows the followed label, and any other value, e.g.
            // "2", shows the follow button.
            if (item.isEach != "0" && item.isEach != "1") {
                holder.getView<TextView>(R.id.tv_follow).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_cancel_follow).visibility = View.GONE
            } else {
                holder.getView<TextView>(R.id.tv_follow).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_follow).visibility = View.VISIBLE
                holder.setText(R.id.tv_cancel_follow, "已关注")
            }
        } else {
            // In the other list, only "0" shows the follow button; any other value shows the
            // mutual-follow label.
            if (item.isEach == "0") {
                holder.getView<TextView>(R.id.tv_follow).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_cancel_follow).visibility = View.GONE
            } else {
                holder.getView<TextView>(R.id.tv_follow).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_follow).visibility = View.VISIBLE
                holder.setText(R.id.tv_cancel_follow, "互相关注")
            }
        }
        // Both buttons send the same request. holder.adapterPosition is read at tap time, and a
        // null item id sends nothing.
        holder.getView<TextView>(R.id.tv_follow).setOnClickListener {
            item.id?.let { it1 -> follow(it1, holder.adapterPosition) }
        }
        holder.getView<TextView>(R.id.tv_cancel_follow).setOnClickListener {
            item.id?.let { it1 -> follow(it1, holder.adapterPosition) }
        }
    }

    private fun follow(userId: String, position: Int) {
        RetrofitClient.getInstance().invokePost(context, "api/user/likeToUser", mutableMapOf("userId" to userId))
                .subscribe(object : CommonSubscriber<BaseResponse<StatusBean?>?>(context, false, false) {
                    override fun onError(msg: String, code: String) {
                        showCenterToast(msg)
                    }

                    override fun onSuccess(t: BaseResponse<StatusBean?>?) {
                        EventBus.getDefault().post(ConcernMessageEvent(userId, t?.data?.status))
                    }
                })
    }

    fun refreshFollow(userId: String?, status: Int?) {
        // Every row with a matching id is updated, not only the first, and an empty list is left
        // untouched. In the follow list, status 1 or 2 gives "2" (follow button), 3 gives "0" and
        // 4 gives "1"; in the other list, 1 to 3 give "0" and 4 gives "1". Any other status, null
        // included, keeps isEach as it was.
        if (data != null && itemCount > 0) {
            for (i in data.indices) {
                if (userId == data[i].id) {
                    if (type == Constants.TYPE_FOLLOW) {
                        when (status) {
                            1, 2 -> {
                                data[i].isEach = "2"
                            }
                            3 -> {
                                data[i].isEach = "0"
                            }
                            4 -> {
                                data[i].isEach = "1"
                            }
                        }
                    } else {
                        when (status) {
                            1, 2, 3 -> {
                                data[i].isEach = "0"
                            }
                            4 -> {
                                data[i].isEach = "1"
                            }
                        }
                    }
                }
            }
            notifyDataSetChanged()
        }
    }
}
