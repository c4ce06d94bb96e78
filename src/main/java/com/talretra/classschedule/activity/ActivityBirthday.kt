/*
 * Shows every stored birthday in a pull-to-refresh list and opens the detail screen to add a new
 * one. onCreate sets up the toolbar, the divider and the empty-state view, then builds the nested
 * adapter with an unbounded page size and starts the first load. The adapter reads all birthdays
 * through UtilBirthday on a background task and passes the list to the pull-refresh base class.
 * Coming back from the detail screen with RESULT_OK reloads the first page.
 */
package com.talretra.classschedule.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.talretra.classschedule.R
import com.talretra.classschedule.common.AdConfig
import com.talretra.classschedule.common.DeviceUtil
import com.talretra.classschedule.entity.Birthday
import com.talretra.classschedule.entity.UtilBirthday
import com.talretra.classschedule.launch.AdDispatcher
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.util.UtilDateTime
import com.xiaotian.view.pullrefresh.AbsPullRecycleView
import com.xiaotian.view.pullrefresh.AbsPullRefreshListView
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView

import java.util.ArrayList

class ActivityBirthday : BaseActivity() {
    /**
     * Set in onCreate, so onActivityResult relies on onCreate having run first.
     */
    lateinit var adapter: BirthdayAdapter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as the user backing out of the detail screen, leaves the list as
        // it is.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        adapter.loadingFirstPageData()
    }

    fun onClickNew(view: View) {
        // Ignores taps that UtilDateTime reports as too quick, so a double tap cannot open two
        // detail screens.
        if (UtilDateTime.isClickFast())
            return
        // Request code 3 is sent, but onActivityResult checks only the result code, not this
        // value.
        navigateForResult(ActivityBirthdayDetail::class.java, 3)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birthday)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        val mPullRefreshRecycleView = findViewById<PullRefreshRecycleView>(R.id.pullRefreshView)
        // The divider is 1 dp, converted to pixels for this device, in line_color.
        mPullRefreshRecycleView.setItemDecoration(DeviceUtil.dpToPx(this, 1), ActivityCompat.getColor(this, R.color.line_color))

        findViewById<PullRefreshRecycleView>(R.id.pullRefreshView).loadingView.emptyImageView.setImageResource(R.drawable.loading_empty_order)
        findViewById<PullRefreshRecycleView>(R.id.pullRefreshView).loadingView.emptyHint.text = "你还没有任何生日提醒 点击右上角添加 >_<"
        findViewById<PullRefreshRecycleView>(R.id.pullRefreshView).loadingView.emptyBtn.setBackgroundResource(
            R.drawable.shape_bt_reload
        )

        // The cast matches the generic view type that the base adapter constructor expects.
        adapter = BirthdayAdapter(this, mPullRefreshRecycleView as AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>)
        // With Int.MAX_VALUE the whole list fits in one page, and loadingPageData returns every
        // row whatever index or size it is given.
        adapter.pageSize = Int.MAX_VALUE
        adapter.initializingData()
        if(AdConfig.isAdEnabled()){
            AdDispatcher.initAdWithOptions(activityContext, 5, 1, true)
        }
    }

    class BirthdayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class BirthdayAdapter(
        private val activity: ActivityBirthday,
        pullRefreshListView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>
    ) : PullRefreshAdapterRecycleView<Birthday>(pullRefreshListView, ArrayList()) {
        private val inflater: LayoutInflater = LayoutInflater.from(activity)!!
        private val dateTimeUtil = UtilDateTime()

        fun bindBirthdayItem(rvh: RecyclerView.ViewHolder, item: Birthday?) {
            super.onBindViewHolder(rvh, item)

            (rvh as BirthdayViewHolder).itemView.setTag(R.id.value, item)
            rvh.itemView.findViewById<TextView>(R.id.tv_name).text = item?.name
            rvh.itemView.findViewById<TextView>(R.id.tv_date).text = item?.birthdaySolar
        }

        override fun getItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_birthday, viewGroup, false)
            val holder = BirthdayViewHolder(view)
            // A single shared no-op listener is attached to every row.
            holder.itemView.setOnClickListener(EmptyClickListener)
            return holder
        }

        override fun loadingPageData(pageIndex: Int, pageSize: Int) {
            activity.httpExecutor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                private var loadedBirthdays: List<Birthday>? = null

                override fun doInBackground(vararg params: String): Boolean {
                    // The query runs off the main thread. Its result is kept in a field so that
                    // onPostExecute can read it on the main thread.
                    loadedBirthdays = UtilBirthday(activity).queryAll()
                    return true
                }

                override fun onPostExecute(result: Boolean?) {
                    // doInBackground always returns true, so a finished task always reports
                    // success with the loaded list.
                    if (result!!) {
                        onLoadingSuccess(loadedBirthdays)
                    }
                }

                override fun onProgressUpdate(vararg values: String) {
                    // Any published progress is treated as a failure, with the first value as the
                    // error message.
                    onLoadingFail(RuntimeException(values[0]))
                }
            })
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Birthday?) {
            // Goes through bindBirthdayItem, which also calls the base class binding before it
            // fills the row.
            bindBirthdayItem(holder, item)
        }

        // item clicks do nothing
        object EmptyClickListener : View.OnClickListener {
            override fun onClick(v: View) {

            }
        }
    }
}
