/*
 * Lets the user edit one class entry plus any number of extra entries kept in its otherClass list,
 * then returns the result to the caller. onCreate rebuilds clazz from the "class" extra,
 * overwrites its name and colours from other extras, and starts ClassSetterAdapter, whose
 * background load lists clazz first and then every otherClass entry. Each ClassItemHolder writes
 * edits straight into the Class it is bound to. Cycle, teacher and representative edits that need
 * another screen go through the open*Setter methods, which record the row in selectedIndex so
 * onActivityResult can update that row. The positive button sends clazz back under "class" with
 * RESULT_OK.
 */
package com.talretra.classschedule.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.talretra.classschedule.R
import com.talretra.classschedule.common.AdConfig
import com.talretra.classschedule.common.AppLog
import com.talretra.classschedule.common.ClassCycleDialog
import com.talretra.classschedule.common.ColorPickerDialog
import com.talretra.classschedule.common.DeviceUtil
import com.talretra.classschedule.common.TextInputDialog
import com.talretra.classschedule.entity.Class
import com.talretra.classschedule.entity.Person
import com.talretra.classschedule.entity.Title
import com.talretra.classschedule.launch.AdDispatcher
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.util.UtilDateTime
import com.xiaotian.util.UtilNotNull
import com.xiaotian.view.pullrefresh.AbsPullRecycleView
import com.xiaotian.view.pullrefresh.AbsPullRefreshListView
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView
import yuku.ambilwarna.AmbilWarnaDialog

import kotlinx.android.synthetic.main.activity_class_setter_more.*

class ActivityClassSetterMore : BaseActivity() {

    // Row of adapter.listData waiting on a sub-screen result, or -1 for none. The open*Setter
    // methods set it and onActivityResult reads it.
    private var selectedIndex = -1

    // Built in onCreate, so the open*Setter methods and removeOtherClass rely on onCreate having
    // run first.
    lateinit var adapter: ClassSetterAdapter

    // Entry being edited, shown as row 0. Extra rows are the very objects in its otherClass list,
    // so edits made on those rows also change what onClickPositive returns.
    lateinit var clazz: Class

    // Opens ActivityClassSetterCycle with request code 1, passing the row's weeks, index and id.
    // indexOf matches by equals and yields -1 when clazz is null or not listed, and
    // onActivityResult then ignores the result.
    fun openCycleSetter(clazz: Class?) {

        if (UtilDateTime.isClickFast()) {
            return
        }

        selectedIndex = adapter.listData.indexOf(clazz)

        val bundle = Bundle()
        bundle.putString("weeks", clazz?.weeks)
        bundle.putInt("index", selectedIndex)
        bundle.putString("classId", clazz?.id);
        navigateForResult(ActivityClassSetterCycle::class.java, 1, bundle)

    }

    // Same pattern as openCycleSetter, but opens ActivityClassSetterPerson in teacher mode under
    // request code 2, with the current teacherId as "id".
    fun openTeacherSetter(clazz: Class?) {

        if (UtilDateTime.isClickFast()) {
            return
        }

        selectedIndex = adapter.listData.indexOf(clazz)

        val bundle = Bundle()
        bundle.putInt("type", Person.TYPE_TEACHER)
        bundle.putString("id", clazz?.teacherId)
        bundle.putString("classId", clazz?.id);
        navigateForResult(ActivityClassSetterPerson::class.java, 2, bundle)

    }

    // Representative counterpart of openTeacherSetter: student mode, request code 3, with the
    // current representativeId as "id".
    fun openRepresentativeSetter(clazz: Class?) {

        if (UtilDateTime.isClickFast()) {
            return
        }

        selectedIndex = adapter.listData.indexOf(clazz)

        val bundle = Bundle()
        bundle.putInt("type", Person.TYPE_STUDENT)
        bundle.putString("id", clazz?.representativeId)
        bundle.putString("classId", clazz?.id);
        navigateForResult(ActivityClassSetterPerson::class.java, 3, bundle)

    }

    // Removes the first otherClass entry equal to the argument and reloads the list. The main
    // clazz is never searched, so row 0 cannot be removed here. Nothing happens on a fast click, a
    // null argument or no match.
    fun removeOtherClass(clazz: Class?) {

        if (UtilDateTime.isClickFast() || clazz == null) {
            return
        }

        if (UtilNotNull.check(this.clazz.otherClass)) {
            for (i in 0 until this.clazz.otherClass.size) {
                if (this.clazz.otherClass[i] == clazz) {
                    this.clazz.otherClass.removeAt(i)
                    // Breaking right after removeAt keeps the loop from indexing past the
                    // shortened list.
                    adapter.reLoadingPageData()
                    break
                }
            }
        }


    }

    // Applies a sub-screen result to the row saved in selectedIndex. A non-OK result, an unknown
    // request code or a missing row or person returns early and skips the final refresh; only a
    // completed update reaches notifyDataSetChanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            1 -> {
                //修改单双周
                if (selectedIndex == -1) {
                    return
                }

                val clazz = adapter.listData[selectedIndex]

                if (!UtilNotNull.check(clazz)) {
                    return
                }

                // weeks becomes null when no data Intent came back.
                clazz.weeks = data?.getStringExtra("weeks")

                // Cleared so that a later result cannot land on this row again.
                selectedIndex = -1

            }
            2 -> {
                //修改授课老师

                AppLog.logInfo("教师")

                if (selectedIndex == -1) {
                    return
                }

                val clazz = adapter.listData[selectedIndex]
                // The chosen person arrives as a string under "person" and is parsed by PersonMap;
                // a null parse stops the update below.
                val person = Person.PersonMap.INSTANCE.parseValue(data!!.getStringExtra("person"))

                if (!UtilNotNull.check(clazz)) {
                    return
                }

                if (!UtilNotNull.check(person)) {
                    return
                }

                // Both id and name are copied, because bind displays teacherName.
                clazz.teacherId = person!!.id
                clazz.teacherName = person.name

                selectedIndex = -1

            }
            3 -> {
                //修改班代

                if (selectedIndex == -1) {
                    return
                }

                val clazz = adapter.listData[selectedIndex]
                val person = Person.PersonMap.INSTANCE.parseValue(data!!.getStringExtra("person"))

                if (!UtilNotNull.check(clazz)) {
                    return
                }

                if (!UtilNotNull.check(person)) {
                    return
                }

                // Same copy as the teacher case, into the representative fields that bind
                // displays.
                clazz.representativeId = person!!.id
                clazz.representativeName = person.name

            }
            else -> {
                return
            }
        }

        // Redraws the rows so that bind shows the changed fields.
        adapter.notifyDataSetChanged()

    }

    // Appends a blank Class to otherClass, creating the list on first use, then reloads so the new
    // row appears with its numbered title.
    fun onClickAdd(view: View) {
        if (UtilDateTime.isClickFast()) {
            return
        }

        if (clazz.otherClass == null) {
            clazz.otherClass = ArrayList()
        }

        clazz.otherClass.add(Class())

        adapter.reLoadingPageData()

    }

    fun onClickCancel(view: View) {
        if (UtilDateTime.isClickFast()) {
            return
        }

        // Cancelling returns no extras, so the caller gets none of the in-place edits.
        setResult(Activity.RESULT_CANCELED)
        finish()

    }

    // Returns clazz, which holds the extra entries in its otherClass list, formatted by ClassMap
    // under "class".
    fun onClickPositive(view: View) {
        if (UtilDateTime.isClickFast()) {
            return
        }

        val intent = Intent()
        intent.putExtra("class", Class.ClassMap.share.formatValue(clazz))

        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_class_setter_more)

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Falls back to a new Class when the extra is missing or does not parse. Name and colours
        // are then always taken from the separate extras and replace any parsed values: name is
        // null if "name" is absent, and the Title defaults fill in missing colours.
        clazz = Class.ClassMap.share
            .parseValue(intent.getStringExtra("class")) ?: Class()
        clazz.name = intent.getStringExtra("name")
        clazz.colorText = intent.getIntExtra("color", Title.DEFAULT_COLOR_TEXT)
        clazz.colorBackground =
            intent.getIntExtra("background", Title.DEFAULT_COLOR_BACKGROUND)

        // Sets 1 dp white dividers and a custom empty state with its reload button hidden.
        pullRefreshView.setItemDecoration(DeviceUtil.dpToPx(this, 1), ActivityCompat.getColor(this, R.color.bg_white))
        pullRefreshView.loadingView.emptyImageView.setImageResource(R.drawable.loading_empty_order)
        pullRefreshView.loadingView.emptyHint.text = "你还没有添加课程信息 >_<"
        pullRefreshView.loadingView.emptyBtn.setBackgroundResource(R.drawable.shape_bt_reload)
        pullRefreshView.loadingView.emptyBtn.visibility = View.GONE

        adapter = ClassSetterAdapter(
            this,
            pullRefreshView as AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>
        )
        // One page holds every row, so a single load shows the whole list, and the no-more footer
        // is turned off.
        adapter.pageSize = Int.MAX_VALUE
        adapter.showNoMoreView = false
        adapter.initializingData()

        // Ads are set up only when AdConfig allows them.
        if (AdConfig.isAdEnabled()) {
            AdDispatcher.initAdWithOptions(
                activityContext,
                5,
                1,
                true
            )
        }

    }

    // Adapter whose loads build the list from the activity's clazz instead of fetching data.
    class ClassSetterAdapter(
        val activity: ActivityClassSetterMore,
        pullRefreshView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>
    ) : PullRefreshAdapterRecycleView<Class>(pullRefreshView, ArrayList()) {

        private val inflater: LayoutInflater = LayoutInflater.from(activity)!!
        private val dateTime = UtilDateTime()

        override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            return ClassItemHolder(activity, inflater.inflate(R.layout.item_class_setter_more, parent, false))

        }

        /**
         * Runs the load on the activity's httpExecutor. doInBackground builds the list and
         * onPostExecute hands it to onLoadingSuccess. A progress update is treated as failure and
         * reaches onLoadingFail as a RuntimeException carrying the first value. page and pageSize
         * are not used.
         */
        override fun loadingPageData(page: Int, pageSize: Int) {
            activity.httpExecutor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, String, List<Class>>() {

                private fun loadClasses(vararg params: String): List<Class>? {
                    Thread.sleep(500)

                    val list = ArrayList<Class>()

                    // clazz always goes first, so it gets index 0 and bind treats it as the main
                    // row.
                    list.add(activity.clazz)

                    if (UtilNotNull.check(activity.clazz.otherClass)) {
                        list.addAll(activity.clazz.otherClass)
                    }

                    return list

                }

                private fun onLoaded(clazzs: List<Class>) {
                    onLoadingSuccess(clazzs)
                }

                private fun onFailed(vararg values: String) {
                    onLoadingFail(RuntimeException(values[0]))
                }

                override fun doInBackground(vararg params: String): List<Class>? {
                    return loadClasses(*params)
                }

                override fun onPostExecute(result: List<Class>?) {
                    onLoaded(result!!)
                }

                override fun onProgressUpdate(vararg values: String) {
                    onFailed(*values)
                }

            })
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, bean: Class) {
            bindItem(holder, bean)
        }

        /**
         * The position given to bind comes from indexOf, the first entry equal to clazz, not from
         * the adapter position.
         */
        fun bindItem(rvh: RecyclerView.ViewHolder, clazz: Class) {
            super.onBindViewHolder(rvh, clazz)

            (rvh as ClassItemHolder).bind(clazz, listData.indexOf(clazz))

        }

    }

    // Edits one Class in place. It listens to the name field as a TextWatcher and to each
    // clickable section as an OnClickListener. Each click goes either to an inline dialog or back
    // to the activity.
    class ClassItemHolder(val activity: ActivityClassSetterMore, itemView: View) : RecyclerView.ViewHolder(itemView), TextWatcher, View.OnClickListener {

        private val titleView: TextView = itemView.findViewById(R.id.tv_title)
        private val deleteView: ImageView = itemView.findViewById(R.id.iv_delete)
        val contentEdit: EditText = itemView.findViewById(R.id.et_content)
        private val colorView: TextView = itemView.findViewById(R.id.tv_color)
        private val backgroundView: TextView = itemView.findViewById(R.id.tv_background)
        val cycleView: TextView = itemView.findViewById(R.id.tv_cycle)
        val roomView: TextView = itemView.findViewById(R.id.tv_room)
        private val teacherView: TextView = itemView.findViewById(R.id.tv_teacher)
        private val representativeView: TextView = itemView.findViewById(R.id.tv_representative)
        val notesView: TextView = itemView.findViewById(R.id.tv_note)

        /**
         * Class currently shown in this row; every edit is written into it.
         */
        var boundClass: Class? = null

        init {

            // Saves the plain label text under R.id.text before any span is applied, so later
            // createColorTagSpan calls rebuild from the original label and not from an already
            // decorated one.
            colorView.setTag(R.id.text, colorView.text)
            backgroundView.setTag(R.id.text, backgroundView.text)

            colorView.setOnClickListener(this)
            deleteView.setOnClickListener(this)
            backgroundView.setOnClickListener(this)
            contentEdit.addTextChangedListener(this)
            itemView.findViewById<View>(R.id.ll_cycle).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_room).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_teacher).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_representative).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_note).setOnClickListener(this)

        }

        /**
         * Fills the row from clazz. For example, position 0 shows "课程信息" with delete hidden, while
         * position 1 shows "课程信息 2" with delete visible.
         */
        fun bind(clazz: Class?, position: Int) {

            // Must be set before setText below. setText fires afterTextChanged, which writes the
            // name into boundClass, so a stale value would copy this row's name into the
            // previously bound Class.
            boundClass = clazz

            if (position < 1) {
                titleView.text = "课程信息"
                deleteView.visibility = View.INVISIBLE
            } else {
                titleView.text = "课程信息 " + (position + 1)
                deleteView.visibility = View.VISIBLE
            }

            itemView.setTag(R.id.value, clazz)
            contentEdit.clearFocus()
            contentEdit.setText(clazz!!.name)
            contentEdit.setTextColor(clazz.colorText)
            contentEdit.setBackgroundColor(clazz.colorBackground)
            colorView.text = DeviceUtil.createColorTagSpan(
                activity,
                colorView.getTag(R.id.text) as String,
                clazz.colorText
            )
            backgroundView.text = DeviceUtil.createColorTagSpan(
                activity,
                backgroundView.getTag(R.id.text) as String,
                clazz.colorBackground
            )

            cycleView.text = clazz.weeksName
            roomView.text = clazz.classroom
            teacherView.text = clazz.teacherName
            representativeView.text = clazz.representativeName
            notesView.text = clazz.notes

        }

        /**
         * Stores the trimmed field text as the name on every change, including the change that
         * setText triggers in bind.
         */
        override fun afterTextChanged(s: Editable?) {
            if (boundClass != null) {
                val name = contentEdit.text.toString()
                boundClass!!.name = name.trim()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun onClick(v: View) {
            when (v.id) {

                R.id.iv_delete -> {
                    // Row 0 has its delete icon hidden, so only otherClass rows reach
                    // removeOtherClass.
                    activity.removeOtherClass(boundClass)
                }

                R.id.tv_color, R.id.tv_background -> {

                    if (UtilDateTime.isClickFast()) {
                        return
                    }

                    // Hides the soft keyboard before the picker opens.
                    if (activity.currentFocus != null) {
                        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            activity.currentFocus!!.windowToken,
                            0
                        )
                    }

                    // The picker starts from the row's current text or background colour,
                    // depending on which label was tapped.
                    val color = when {
                        v.id == R.id.tv_color -> boundClass!!.colorText
                        else -> boundClass!!.colorBackground
                    }

                    ColorPickerDialog(activity, color, object : AmbilWarnaDialog.OnAmbilWarnaListener {

                        override fun onCancel(dialog: AmbilWarnaDialog) {

                        }

                        // Applies the picked colour to the name field preview and to boundClass,
                        // then redraws the tapped label from its saved plain text.
                        override fun onOk(dialog: AmbilWarnaDialog, color: Int) {
                            if (v.id == R.id.tv_color) {
                                contentEdit.setTextColor(color)
                                if (boundClass != null) {
                                    boundClass!!.colorText = color
                                }
                            } else {
                                contentEdit.setBackgroundColor(color)
                                if (boundClass != null) {
                                    boundClass!!.colorBackground = color
                                }
                            }

                            val textView = v as TextView
                            textView.setTag(R.id.color, color)
                            textView.text = DeviceUtil.createColorTagSpan(
                                activity,
                                textView.getTag(R.id.text) as String,
                                color
                            )

                        }

                    }).show()
                }

                R.id.ll_cycle -> {
                    if (UtilDateTime.isClickFast()) {
                        return
                    }
                    ClassCycleDialog(activity, boundClass, object : ClassCycleDialog.OnCycleSelectedListener {
                        override fun onSelected(dialog: ClassCycleDialog) {
                            // An empty cycle from the dialog hands off to the cycle-setter screen;
                            // any other value is stored directly and shown through weeksName.
                            if ("" == dialog.cycle) {
                                activity.openCycleSetter(boundClass)
                            } else {
                                if (boundClass != null) {
                                    boundClass!!.weeks = dialog.cycle
                                }
                                cycleView.text = boundClass?.weeksName
                            }
                        }
                    }).show()
                }

                R.id.ll_room -> {
                    if (UtilDateTime.isClickFast()) {
                        return
                    }
                    // Edits the classroom inline. The dialog is dismissed only after the value is
                    // stored and shown.
                    TextInputDialog(activity, boundClass?.classroom, "请输入上课教室", object : TextInputDialog.OnTextInputListener {
                        override fun onConfirm(dialog: TextInputDialog) {
                            if (boundClass != null) {
                                boundClass!!.classroom = dialog.inputText
                            }
                            roomView.text = boundClass?.classroom
                            dialog.dismiss()
                        }
                    }).show()
                }

                R.id.ll_teacher -> {
                    // Teacher and representative picks happen on another screen, and the result
                    // comes back through onActivityResult.
                    activity.openTeacherSetter(boundClass)
                }

                R.id.ll_representative -> {
                    activity.openRepresentativeSetter(boundClass)
                }

                R.id.ll_note -> {
                    if (UtilDateTime.isClickFast()) {
                        return
                    }
                    // Same inline pattern as the classroom dialog, applied to notes.
                    TextInputDialog(activity, boundClass?.notes, "请输入备注信息", object : TextInputDialog.OnTextInputListener {
                        override fun onConfirm(dialog: TextInputDialog) {
                            if (boundClass != null) {
                                boundClass!!.notes = dialog.inputText
                            }
                            notesView.text = boundClass?.notes
                            dialog.dismiss()
                        }
                    }).show()
                }

            }
        }
    }

}
