/*
 * Shows the signed-in user's order list and, when one exists, the auto-renewal agreement returned
 * with it. initView wires the title bar and the load-more listener, builds the list adapter over
 * the records field and then fires the first request. Every later load-more repeats that same
 * request. Each successful response replaces the whole records list and the agreement, and the
 * agreement then decides what the "续费管理" button does.
 */
package com.syvafen.filecleaner.ui.activitys

import ui.adapter.OrderRecordAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.RequestManager
import com.syvafen.filecleaner.mvp.model.BaseResponse
import com.syvafen.filecleaner.mvp.model.OrderRecordBean
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.utils.ClipboardUtils
import com.syvafen.library.net.neterror.Throwable
import listener.OnItemViewClickListener
import app.refresh.listener.LoadMoreListener
import app.net.ApiObserver
import i7.RefreshLayout

/**
 * 订单记录界面
 */
class OrderRecordActivity : BaseActivity(), View.OnClickListener, LoadMoreListener {

    /**
     * Agreement from the latest successful response. It stays null until the first response
     * arrives and becomes null again if a response carries none, which sends a tap on the renewal
     * button to the toast branch.
     */
    private var agreement: OrderRecordBean.AgreementDTO? = null

    override fun hasTitleBar(): Boolean =
        false

    override fun getLayoutId(): Int =
        R.layout.activity_order_record

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "我的订单"

        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right).text = "续费管理"
        // Pulling up to load more calls onLoadMore, which re-runs requestOrderRecords instead of
        // fetching a next page.
        findViewById<SmartRefreshLayout>(R.id.srl_drawcash).setOnLoadMoreListener(this)

        // The adapter is created before the request below, and the success callback reaches it
        // through adapter?.
        initRecyclerView()

        requestOrderRecords()
    }

    /**
     * 请求我的订单记录
     */
    private fun requestOrderRecords() {
        // Only status 200 counts as success. Any other status, or a transport error, ends the
        // load-more animation with a failure flag and leaves the current list and agreement
        // untouched.
        RequestManager.getInstance(getApp()).call(getApp().getApiService().getOrderRecords(),
            object : ApiObserver<BaseResponse<OrderRecordBean>>() {
                override fun onNext(orderRecordBeanBaseResponse: BaseResponse<OrderRecordBean>) {
                    if (orderRecordBeanBaseResponse.status == 200) {
                        findViewById<SmartRefreshLayout>(R.id.srl_drawcash).finishLoadMore(true)
                        agreement = orderRecordBeanBaseResponse.data.agreement
                        // Nothing in this class sets the button back to VISIBLE, so once hidden it
                        // stays hidden for the life of the screen.
                        if (agreement == null) {
                            findViewById<TextView>(R.id.tv_right).visibility = View.GONE
                        }
                        // The list given to the adapter is cleared and refilled in place rather
                        // than reassigned. A load-more that returns 3 records after 5 are shown
                        // leaves exactly 3 rows, not 8.
                        records.clear()
                        records.addAll(orderRecordBeanBaseResponse.data.records)
                        adapter?.notifyDataSetChanged()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.srl_drawcash).finishLoadMore(false)
                    }
                }

                override fun onError(e: Throwable) {
                    findViewById<SmartRefreshLayout>(R.id.srl_drawcash).finishLoadMore(false)
                }
            })
    }

    /**
     * Starts empty and is passed to the adapter in initRecyclerView; only requestOrderRecords
     * changes its contents.
     */
    private var records: MutableList<OrderRecordBean.RecordsBean> = mutableListOf()

    private var adapter: OrderRecordAdapter? = null
    /**
     * 初始化recycleview
     */
    private fun initRecyclerView() {
        adapter = OrderRecordAdapter(this, records)
        val rc = findViewById<RecyclerView>(R.id.recy_drawcash)
        rc.adapter = adapter
        adapter!!.setOnRecordListener(object : OnItemViewClickListener {
            override fun onItemViewClick(view: View?, position: Int) {
                // The size guard skips copying while the list is empty. position is used directly
                // as an index into records, so it must match the adapter's row order.
                if (records.size > 0) {
                    showToast("订单号已复制到剪切板!")
                    val orderId: String = records.get(position).orderid
                    ClipboardUtils.copy(orderId)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                // 返回
                finish()
            }
            // Until the first response lands, the button is visible while agreement is still null,
            // so a tap then shows the "暂未开通自动续费" toast. Otherwise the agreement is passed on,
            // serialized under the key "agreement".
            R.id.tv_right -> {
                agreement?.let {
                    val bundle = Bundle()
                    bundle.putSerializable("agreement", agreement)
                    openActivity(ManageOrderActivity::class.java, bundle)
                } ?: run {
                    showToast("暂未开通自动续费")
                }
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestOrderRecords()
    }
}
