/*
 * Lists withdrawal accounts, each with a selection marker, a default-account toggle and an unbind
 * action. convert draws each row from the item and selectedIndex. Tapping the default button calls
 * updateAccount, which on success marks only the matching id as default and redraws. Confirming
 * the unbind dialog calls deleteAccount, which drops the row by id and posts
 * ChangeAccountListEvent(false) through EventBus. Both requests go through RetrofitClient, and a
 * failure shows the server message as a toast.
 */
package com.v.shortvideo.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.AccountBean
import com.v.shortvideo.data.event.ChangeAccountListEvent
import com.v.shortvideo.utils.showDeleteAccountDialog

import org.greenrobot.eventbus.EventBus

class AccountListAdapter(mActivity: FragmentActivity) : BaseQuickAdapter<AccountBean, BaseViewHolder>(R.layout.item_account) {
    /**
     * -1 means no row is selected, so no row shows the checked icon until setSelectedIndex is
     * called.
     */
    private var selectedIndex = -1

    var mActivity=mActivity

    override fun convert(holder: BaseViewHolder, item: AccountBean) {
        // accountType "1" and "2" get fixed labels; any other value, including null, shows
        // bankName.
        holder.setText(R.id.tv_type, if (item.accountType == "1") "微信" else if (item.accountType == "2") "支付宝" else item.bankName)
        holder.setText(R.id.tv_title, item.withdrawAccountName + "  " + item.withdrawAccountNum)
        // The marker is tied to the list position, not to the item's id.
        holder.getView<ImageView>(R.id.iv_select).setImageResource(if (selectedIndex == holder.adapterPosition) R.mipmap.ic_sex_checked else R.mipmap.ic_sex_default)
        var cb: RadioButton = holder.getView(R.id.rbtn_default)
        // Checked only when isDefault() is exactly "1".
        cb.isChecked = (item.isDefault() == "1")
        // The listener is set again on every bind, so it always acts on the item that this holder
        // currently shows.
        cb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap on an account that is already default sends no request, and neither does
                // an item with a null id.
                if (item.isDefault() == "0") {
                    item.id?.let { updateAccount(it, "1") }
                }
            }
        })

        holder.getView<TextView>(R.id.tv_unbind).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mActivity.showDeleteAccountDialog {
                    // The holder's adapter position is passed along; the row is found by its id and
                    // dropped once the server confirms.
                    deleteAccount(item.id,holder.adapterPosition)
                }

            }

        })
    }

    /**
     * 更新选中的位置
     * @param position
     */
    fun setSelectedIndex(position: Int) {
        this.selectedIndex = position
        // A full redraw is needed because both the old and the new selected rows change their
        // icon.
        this.notifyDataSetChanged()
    }

    /**
     * 解绑提现账户
     * @param accountId
     * @param position
     */
    fun deleteAccount(accountId: String?, position: Int) {
        // On success the row is found by accountId rather than by position, so the right row is
        // removed even if the list changed while the request was pending. If no row matches,
        // nothing is removed, but the list is still redrawn and the event is still posted.
        RetrofitClient.getInstance().invokePost(context, "api/withdraw/deleteWithdrawAccount", mutableMapOf(Pair("withdrawId", accountId))).subscribe(object : CommonSubscriber<BaseResponse<Any>>(context, true, false) {
            override fun onSuccess(t: BaseResponse<Any>?) {
                showCenterToast("解绑成功")
                val index = this@AccountListAdapter.data.indexOfFirst { it.id == accountId }
                if (index >= 0) {
                    this@AccountListAdapter.data.removeAt(index)
                    this@AccountListAdapter.notifyItemRemoved(index)
                }
                this@AccountListAdapter.notifyDataSetChanged()
                // Posted after every successful unbind, whether or not a local row was found.
                EventBus.getDefault().post(ChangeAccountListEvent(false))
            }

            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
            }
        })
    }

    /**
     * 设置默认账户
     * @param id
     */
    private fun updateAccount(id: String, isDefault: String?) {
        // Setting the default reuses the add endpoint with the existing id. On success every
        // loaded item is rewritten so that only the matching id holds "1": ids A, B, C with B
        // chosen become "0", "1", "0".
        RetrofitClient.getInstance().invokePost(context, "api/withdraw/addWithdrawAccount", mutableMapOf(Pair("isDefault", isDefault), Pair("id", id))).subscribe(object : CommonSubscriber<BaseResponse<Any>>(context, true, false) {
            override fun onSuccess(t: BaseResponse<Any>?) {
                showCenterToast("设置成功")
                for (i in 0 until this@AccountListAdapter.data.size) {
                    data[i].setDefault(if (id == data[i].id) "1" else "0")
                }
                // All rows are redrawn because the old default's button must uncheck too.
                notifyDataSetChanged()
            }

            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
            }
        })
    }
}
