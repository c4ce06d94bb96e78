/*
 * Lets the user pick one course from the current schedule and sends it back to the calling screen.
 * onCreate sets up a pull-refresh recycler list and a ClassChoseAdapter. Its first load,
 * loadingPageData, collects the distinct visible classes from the schedule kept in preferences on
 * a worker thread and passes them to onLoadingSuccess. Each row is a ClassChoseViewHolder that
 * keeps the class it last showed. Tapping the row's card or its check mark calls finishWithClass,
 * which puts the class into the "class" result extra and closes with RESULT_OK.
 */
package com.talretra.classschedule.activity

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.talretra.classschedule.R
import com.talretra.classschedule.common.AdConfig
import com.talretra.classschedule.common.AppLog
import com.talretra.classschedule.common.AppPreferences
import com.talretra.classschedule.common.DeviceUtil
import com.talretra.classschedule.entity.Class
import com.talretra.classschedule.entity.Title
import com.talretra.classschedule.launch.AdDispatcher
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.util.UtilDateTime
import com.xiaotian.util.UtilNotNull
import com.xiaotian.view.pullrefresh.AbsPullRecycleView
import com.xiaotian.view.pullrefresh.AbsPullRefreshListView
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView

class ActivityClassSetterChose : BaseActivity() {
    /**
     * The suppression covers the unchecked cast of the pull-refresh view when the adapter is
     * created below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_setter_chose)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        val mRecyclerView = findViewById<PullRefreshRecycleView>(R.id.pullRefreshView)
        mRecyclerView.setItemDecoration(
            DeviceUtil.dpToPx(this, 1),
            ActivityCompat.getColor(
                this,
                R.color.bg_white
            )
        )
        mRecyclerView.loadingView.emptyImageView.setImageResource(R.drawable.loading_empty_order)
        mRecyclerView.loadingView.emptyHint.text = "这个课表你还没有任何课程 >_<"
        mRecyclerView.loadingView.emptyBtn.setBackgroundResource(R.drawable.shape_bt_reload)
        // The empty view has no reload button, so an empty schedule cannot be retried from this
        // screen.
        mRecyclerView.loadingView.emptyBtn.visibility = View.GONE
        adapter = ClassChoseAdapter(this, mRecyclerView as AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>)
        // With the maximum page size the first load is also the last; loadingPageData ignores page
        // and pageSize and returns every class at once.
        adapter.setPageSize(Int.MAX_VALUE)
        // The adapter field is assigned on the line above because the load that starts here reads
        // it through the lateinit property.
        adapter.initializingData()
        if (AdConfig.isAdEnabled()) {
            AdDispatcher.initAdWithOptions(activityContext, 5, 1, true)
        }
    }

    /**
     * This is lateinit: reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ClassChoseAdapter

    /**
     * isClickFast drops a repeated tap, so setResult and finish do not run twice when both the
     * card and the check mark are tapped quickly.
     */
    fun finishWithClass(clazz: Class?) {
        if (UtilDateTime.isClickFast()) return
        val intent = Intent()
        // The class goes out as the string that Class.ClassMap.share.formatValue produces, so the
        // receiver must decode the "class" extra with the same mapper.
        intent.putExtra("class", Class.ClassMap.share.formatValue(clazz))
        setResult(RESULT_OK, intent)
        finish()
    }

    class ClassChoseAdapter(val activity: ActivityClassSetterChose, pullRefreshView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>) :
        PullRefreshAdapterRecycleView<Class>(pullRefreshView, ArrayList<Class>()) {
        private val inflater = LayoutInflater.from(activity)!!
        private val dateUtil = UtilDateTime()

        override fun loadingPageData(page: Int, pageSize: Int) {
            activity.httpExecutor.execute(
                activity,
                object : HttpAsyncExecutor.RequestTask<String, String, List<Class>>() {
                    private val classMap = HashMap<String, Class>()

                    override fun doInBackground(vararg params: String): List<Class> {
                        // The 300 ms pause runs on the worker thread, so it delays the result
                        // without blocking the UI.
                        Thread.sleep(300)
                        val classes = ArrayList<Class>()
                        // The schedule is found in two steps: the schedule-type preference first,
                        // then that type's schedules entry, both read from the activity's
                        // appPreferences.
                        val preference = AppPreferences.scheduleTypePref.getPreferenceNoError(activity.appPreferences)
                        val schedule = preference.schedules.getPreference(activity.appPreferences)
                        // These lists record which ids and names are already taken. The first
                        // class wins in the order morning, forenoon, afternoon, evening. For
                        // example, a morning class (id 1, "Math") and an afternoon class (id 2,
                        // "Math") give only the morning one, because its name is already taken.
                        val ids = ArrayList<String?>()
                        val names = ArrayList<String?>()

                        // Skips hidden entries and classes already seen by id or name
                        for (title in arrayOf<Title>(
                            schedule.morning,
                            schedule.forenoon,
                            schedule.afternoon,
                            schedule.evening
                        )) {
                            // A hidden title drops all of its sequences, even ones that are not
                            // hidden themselves.
                            if (!title.hidden) {
                                for (sequence in title.sequence) {
                                    if (sequence.hidden) continue
                                    for (clazz in sequence.curriculum) {
                                        if (clazz.hidden) continue
                                        // A class whose id or name fails UtilNotNull.check is
                                        // never listed.
                                        if (!UtilNotNull.check(clazz.id)) continue
                                        if (!UtilNotNull.check(clazz.name)) continue
                                        if (ids.contains(clazz.id)) continue
                                        if (names.contains(clazz.name)) continue
                                        ids.add(clazz.id)
                                        names.add(clazz.name)
                                        classes.add(clazz)
                                    }
                                }
                            }
                        }
                        return classes
                    }

                    override fun onPostExecute(clazzs: List<Class>) {
                        onLoadingSuccess(clazzs)
                    }

                    // Progress updates are treated as failures, and the first value becomes the
                    // exception message.
                    override fun onProgressUpdate(vararg values: String) {
                        onLoadingFail(RuntimeException(values[0]))
                    }
                },
                arrayOf()
            )
        }

        /**
         * Every row's holder gets the activity, so a tap on any row can finish the screen.
         */
        override fun getItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = inflater.inflate(R.layout.item_class_chose, viewGroup, false)
            val h = ClassChoseViewHolder(activity, v)
            // Clicks are handled by R.id.cv and R.id.iv_check
            v.setOnClickListener { }

            return h
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, clazz: Class?) {
            super.onBindViewHolder(holder, clazz)
            (holder as ClassChoseViewHolder).bind(clazz)
        }

    }

    class ClassChoseViewHolder(private val activity: ActivityClassSetterChose, itemV: View)
        : RecyclerView.ViewHolder(itemV), View.OnClickListener {
        private val contentView: TextView = itemV.findViewById(R.id.tv_content)
        private val weekView: TextView = itemV.findViewById(R.id.tv_week)
        private val roomView: TextView = itemV.findViewById(R.id.tv_room)
        private val teacherView: TextView = itemV.findViewById(R.id.tv_teacher)
        private val representativeView: TextView = itemV.findViewById(R.id.tv_representative)
        private val notesView: TextView = itemV.findViewById(R.id.tv_notes)
        /**
         * This is replaced on every bind, so a recycled row reports the class it shows now, not
         * the one it first showed.
         */
        private var boundClass: Class? = null

        init {
            itemV.findViewById<View>(R.id.cv).setOnClickListener(this)
            itemV.findViewById<View>(R.id.iv_check).setOnClickListener(this)
        }

        /**
         * A row is shown only when its value passes UtilNotNull.check. The gray span ends at
         * title.length + 2, which covers the title, the colon and the full-width space. For "上课教室"
         * (4 characters) it covers characters 0 to 6, and the value keeps the default color.
         */
        private fun setInfoText(view: TextView, title: String, value: String?) {
            if (UtilNotNull.check(value)) {
                view.visibility = View.VISIBLE
                val text = String.format("%1\$s:　%2\$s", title, value)
                val sp = SpannableString(text)
                sp.setSpan(
                    ForegroundColorSpan(
                        ActivityCompat.getColor(
                            activity,
                            R.color.gray_66
                        )
                    ),
                    0,
                    title.length + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                view.text = sp
            } else {
                view.visibility = View.GONE
            }
        }

        fun bind(clazz: Class?) {
            boundClass = clazz
            itemView.setTag(R.id.value, clazz)
            // This throws on a null item, so every item in the list must be non-null.
            contentView.text = clazz!!.name
            contentView.setTextColor(clazz.colorText)
            contentView.setBackgroundColor(clazz.colorBackground)
            AppLog.logInfo("%1\$s,%2\$d,%3\$d", clazz.name, clazz.colorText, clazz.colorBackground)
            setInfoText(weekView, "上课周期", clazz.getWeeksName())
            setInfoText(roomView, "上课教室", clazz.classroom)
            setInfoText(teacherView, "授课教师", clazz.teacherName)
            // The trailing full-width space pads this title to four characters like the others,
            // which keeps the values lined up.
            setInfoText(representativeView, "课代表　", clazz.representativeName)
            setInfoText(notesView, "课程备注", clazz.notes)
        }

        /**
         * Both the card and the check mark send the class that is bound at the moment of the tap.
         */
        override fun onClick(v: View?) {
            activity.finishWithClass(boundClass)
        }
    }
}
