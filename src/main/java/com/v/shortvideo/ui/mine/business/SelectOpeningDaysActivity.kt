/*
 * Lets the user pick any subset of the seven weekdays and returns them as one string. initView
 * attaches OpeningHoursAdapter to the list, then initData fills it with 周一 to 周日 and pre-ticks the
 * days named in the incoming video_type extra. Each row tap flips that row's isSelect flag and
 * redraws the list. The forward button joins the ticked names with 、 in list order and hands them
 * back through Router.back under extra_opening_day with RESULT_OK. The returned string has the
 * same format that initData parses on the next visit.
 */
package com.v.shortvideo.ui.mine.business

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.Router
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.OpenHoursBean

/**
 * 选择开业时间
 */
class SelectOpeningDaysActivity : BaseActivity() {

    private val mAdapter by lazy { OpeningHoursAdapter() }
    /**
     * Holds previously chosen days in the same 、-joined form this screen returns. If it is null or
     * empty, every day starts unticked.
     */
    private val mTypeId by lazy { intent?.getStringExtra("video_type") }

    override val layoutId: Int get() {
        return R.layout.activity_select_opening_hours
    }

    override val darkMode: Boolean get() {
        return true
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        initRecyclerView()
        initData()

        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_forward).setOnClickListener {
            val message = StringBuilder()
            // Walks rows in list order, not tap order, so ticking 周三 and then 周一 still yields
            // 周一、周三.
            for (datum in mAdapter.data) {
                if (datum.isSelect){
                    if (message.isNotEmpty()){
                        message.append("、")
                    }
                    message.append(datum.name)
                }
            }
            // Every day name is non-empty, so an empty result means no row is ticked. In that case
            // the screen stays open and shows a toast.
            if (message.toString().isEmpty()){
                showCenterToast("请选择营业时间")
                return@setOnClickListener
            }
            endSubmit(message.toString())
        }
    }

    private fun initData() {
        val list = mutableListOf<OpenHoursBean>()
        list.add(OpenHoursBean("周一"))
        list.add(OpenHoursBean("周二"))
        list.add(OpenHoursBean("周三"))
        list.add(OpenHoursBean("周四"))
        list.add(OpenHoursBean("周五"))
        list.add(OpenHoursBean("周六"))
        list.add(OpenHoursBean("周日"))
        mTypeId?.let {
            if (it.isNotEmpty()){
                // For example, 周一、周三 splits into two names and ticks rows 0 and 2. Names that
                // match no row are ignored.
                val spl = it.split("、")
                for (index in list.indices) {
                    for (s in spl) {
                        if (list[index].name == s) {
                            list[index].isSelect = true
                        }
                    }
                }
            }
        }
        mAdapter.setList(list)

    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        decoration.setDrawable(resources.getDrawable(R.drawable.shape_line_gray))
        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(decoration)

        // Tapping a row toggles it instead of choosing it exclusively, so several days can be
        // ticked.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.setSelectedIndex(position)
        }
    }

    inner class OpeningHoursAdapter : BaseQuickAdapter<OpenHoursBean, BaseViewHolder>(R.layout.item_opening_hours) {
        override fun convert(holder: BaseViewHolder, item: OpenHoursBean) {
            holder.setText(R.id.tv_type_name,item.name)
            val ivType = holder.getView<ImageView>(R.id.iv_select)
            if (item.isSelect){
                ivType.setImageResource(R.mipmap.ic_open_time_select)
            }else{
                ivType.setImageResource(R.mipmap.ic_open_tiem_default)
            }
        }

        fun setSelectedIndex(position: Int) {
            // Flips the flag on the shared bean in place, then redraws all rows so convert shows
            // the new icon.
            mAdapter.data[position].isSelect = !mAdapter.data[position].isSelect
            notifyDataSetChanged()
        }

    }

    private fun endSubmit(openTime:String) {
        val options = Bundle()
        options.putString("extra_opening_day",openTime)
        Router.back(this, RESULT_OK,options)

    }
}
