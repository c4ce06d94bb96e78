/*
 * Lets the user choose the weeks a course runs in and sends them back along with the entry index
 * it was given. onCreate reads "index" and the earlier "weeks" from the intent, then WeekAdapter
 * fills a pull-refresh grid with 36 week labels. selectedWeeks belongs to the activity and the
 * adapter changes it: it holds 1-based week numbers as strings, and tapping a cell adds or removes
 * its number and redraws the grid. onClickSave needs at least one week before it returns the index
 * and the joined weeks with RESULT_OK.
 */
package com.talretra.classschedule.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talretra.classschedule.R
import com.talretra.classschedule.common.AdConfig
import com.talretra.classschedule.launch.AdDispatcher
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.util.UtilDateTime
import com.xiaotian.util.UtilNotNull
import com.xiaotian.view.pullrefresh.AbsPullListView
import com.xiaotian.view.pullrefresh.AbsPullRefreshListView
import com.xiaotian.view.pullrefresh.PullRefreshAdapterAbsListView
import com.xiaotian.view.pullrefresh.PullRefreshGridView

class ActivityClassSetterCycle : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_setter_cycle)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        // When there is no "index" extra this stays -1, and it is sent back unchanged either way.
        selectedIndex = intent.getIntExtra("index", -1)
        // The incoming "weeks" is the comma-joined form that joinWeeks writes back, e.g. "1,3,5";
        // only its week numbers are taken, so an odd/even ("O"/"E") or every-week cycle starts empty.
        intent.getStringExtra("weeks")?.split(",")?.filter { it.toIntOrNull() != null }?.let { selectedWeeks.addAll(it) }
        val mGridView = findViewById<PullRefreshGridView>(R.id.pullRefreshView)
        mGridView.loadingView.emptyImageView.setImageResource(R.drawable.loading_empty_order)
        mGridView.loadingView.emptyHint.text = "你还没有添加课程信息 >_<"
        mGridView.loadingView.emptyBtn.setBackgroundResource(R.drawable.shape_bt_reload)
        mGridView.loadingView.emptyBtn.visibility = View.GONE
        adapter = WeekAdapter(this, mGridView)
        // With the maximum page size, the first page of 36 week labels is the last.
        adapter.setPageSize(Int.MAX_VALUE)
        adapter.showNoMoreView = false
        adapter.initializingData()
        if (AdConfig.isAdEnabled()) {
            AdDispatcher.initAdWithOptions(activityContext, 5, 1, true)
        }
    }

    lateinit var adapter: WeekAdapter
    /**
     * Entries are week numbers "1" to "36" as strings, matching the tags that getItemView sets.
     */
    val selectedWeeks = ArrayList<String>()
    private var selectedIndex = -1

    /**
     * Weeks are sorted as numbers, not as text: {"10", "2", "3"} becomes "2,3,10". The result is
     * null when nothing is selected, but onClickSave returns early in that case.
     */
    private fun joinWeeks(): String? {
        var weeksValue: String? = null
        if (UtilNotNull.check(selectedWeeks)) {
            var weeks: StringBuffer? = null
            for (value in selectedWeeks.sortedBy { Integer.parseInt(it) }) {
                if (null == weeks) {
                    weeks = StringBuffer()
                } else {
                    weeks.append(",")
                }
                weeks.append(value)
            }
            if (null != weeks) {
                weeksValue = weeks.toString()
            }
        }
        return weeksValue
    }

    fun onClickSave(view: View) {
        if (UtilDateTime.isClickFast()) return
        if (!UtilNotNull.check(selectedWeeks)) {
            showToast("请选择上课周期")
            return
        }
        val intent = Intent()
        // The index goes back so the caller knows which entry the weeks belong to.
        intent.putExtra("index", selectedIndex)
        intent.putExtra("weeks", joinWeeks())
        setResult(RESULT_OK, intent)
        finish()
    }

    class WeekAdapter(private val activity: ActivityClassSetterCycle, view: AbsPullRefreshListView<AbsPullListView<*>>?) :
        PullRefreshAdapterAbsListView<String>(view, ArrayList<String>()), View.OnClickListener {
        private val inflater = LayoutInflater.from(activity)!!

        /**
         * The tag and selected state are set again on every call because convertView may be a
         * recycled cell from another position. Position 0 gets tag "1" and label "第1周".
         */
        override fun getItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val v = convertView ?: inflater.inflate(R.layout.item_class_setter_week, parent, false)
            val tv = v.findViewById<TextView>(R.id.tv)
            val w = String.format("%1\$d", position + 1)
            tv.tag = w
            // The adapter is the single click listener for all cells and reads the week from the
            // tag.
            tv.setOnClickListener(this)
            tv.isSelected = activity.selectedWeeks.contains(w)
            tv.text = getItem(position)
            return v
        }

        override fun loadingPageData(page: Int, pageSize: Int) {
            activity.httpExecutor.execute(
                activity,
                object : HttpAsyncExecutor.RequestTask<String, String, List<String>>() {
                    override fun doInBackground(vararg params: String): List<String> {
                        Thread.sleep(500)
                        val weeks = ArrayList<String>()
                        // The labels count from (page - 1) * 36 + 1, so page 1 gives weeks 1 to
                        // 36. The tags in getItemView come from the position alone.
                        for (i in 0 until 36) {
                            weeks.add(String.format("第%1\$d周", (page - 1) * 36 + i + 1))
                        }
                        return weeks
                    }

                    override fun onPostExecute(weeks: List<String>) {
                        onLoadingSuccess(weeks)
                    }

                    override fun onProgressUpdate(vararg values: String) {
                        onLoadingFail(RuntimeException(values[0]))
                    }
                },
                arrayOf()
            )
        }

        /**
         * Each tap toggles the week, so selectedWeeks never holds the same week twice because of
         * clicks. notifyDataSetChanged redraws every cell's selected state.
         */
        override fun onClick(v: View?) {
            val w = v?.tag as String
            if (activity.selectedWeeks.contains(w)) {
                activity.selectedWeeks.remove(w)
            } else {
                activity.selectedWeeks.add(w)
            }
            notifyDataSetChanged()
        }

    }
}
