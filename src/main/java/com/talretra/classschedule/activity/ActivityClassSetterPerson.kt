/*
 * Lets the user pick one person, of the type given by the "type" extra, from the persons stored
 * for the current schedule type, and add, edit or delete those persons. onCreate reads the extras,
 * sets up the pull-refresh list and creates the adapter, whose loadingPageData reads the stored
 * schedule type, schedules and persons from preferences on a background task. The adapter keeps
 * the full stored person list. Each add, update or remove writes that whole list back to
 * preferences, then changes the rows shown. Row clicks call back into the activity, which opens
 * the editor with request code 1 (new) or 2 (edit), applies its result in onActivityResult, or
 * returns the chosen person to the caller.
 */
package com.talretra.classschedule.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.talretra.classschedule.R
import com.talretra.classschedule.common.AdConfig
import com.talretra.classschedule.common.AppPreferences
import com.talretra.classschedule.common.ConfirmDialog
import com.talretra.classschedule.common.DeviceUtil
import com.talretra.classschedule.entity.Person
import com.talretra.classschedule.entity.Schedules
import com.talretra.classschedule.entity.SchedulesType
import com.talretra.classschedule.launch.AdDispatcher
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.util.UtilDateTime
import com.xiaotian.util.UtilNotNull
import com.xiaotian.view.pullrefresh.AbsPullRecycleView
import com.xiaotian.view.pullrefresh.AbsPullRefreshListView
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView

class ActivityClassSetterPerson : BaseActivity() {
    private var recordId: String? = null
    /**
     * Passed to schedules.containPerson when deciding whether a person can be deleted.
     */
    var classId: String? = null
    lateinit var adapter: ClassSetterPersonAdapter
    /**
     * Chooses which stored persons are listed, the toolbar title, the empty hint and the
     * delete-refusal message. It is replaced by the intent extra in onCreate.
     */
    var type = Person.TYPE_STUDENT

    class ClassSetterPersonAdapter(val activity: ActivityClassSetterPerson, pullRefreshView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>) : PullRefreshAdapterRecycleView<Person>(pullRefreshView, ArrayList<Person>()) {
        /**
         * Holds every stored person of every type, not just the rows shown, because it is written
         * back to preferences whole after each change.
         */
        var persons: ArrayList<Person>? = null
        private val inflater: LayoutInflater
        private val dateTime: UtilDateTime
        /**
         * Set only inside loadingPageData, so addPerson, updatePerson and removePerson must not
         * run before the first load has finished.
         */
        lateinit var schedulesType: SchedulesType
        lateinit var schedules: Schedules

        init {
            inflater = LayoutInflater.from(activity)!!
            dateTime = UtilDateTime()
        }

        /**
         * Adds the person to the stored list and saves it, then appends the person as a new row.
         */
        fun addPerson(person: Person?) {
            if (person == null) {
                return
            }
            if (persons == null) {
                persons = ArrayList()
            }
            persons?.add(person)
            schedulesType.persons.putPreference(activity.appPreferences, persons)
            appendItem(person)
        }

        /**
         * Copies the edited fields onto the stored entry with the same id instead of replacing
         * that object. It then saves the list and redraws every row.
         */
        fun updatePerson(person: Person?) {
            if (person == null) {
                return
            }
            if (!UtilNotNull.check(arrayOf(person.id))) {
                person.generateId()
            }
            for (found in persons!!) {
                if (person.id != found.id) {
                    continue
                }
                found.type = person.type
                found.name = person.name
                found.sex = person.sex
                found.birthday = person.birthday
                found.address = person.address
                found.phone = person.phone
                found.wechat = person.wechat
                found.qq = person.qq
                found.email = person.email
                found.notes = person.notes
                break
            }
            schedulesType.persons.putPreference(activity.appPreferences, persons)
            this.notifyDataSetChanged()
        }

        /**
         * Refuses to delete a person that schedules reports as bound for this classId. In that
         * case it shows a dialog and returns before anything is saved or removed.
         */
        fun removePerson(person: Person?) {
            if (person == null) {
                return
            }
            if (!UtilNotNull.check(arrayOf(person.id))) {
                person.generateId()
            }
            for (i in persons!!.indices) {
                val found = persons!![i]
                if (person.id != found.id) {
                    continue
                }
                // This check runs only after a stored entry with a matching id is found, so a
                // person bound to a class is never removed from the list or the preferences.
                if (schedules.containPerson(person, activity.classId)) {
                    val message = if (activity.type == Person.TYPE_TEACHER) "该教师已绑定课程不能删除" else "该课代表已绑定课程不能删除"
                    ConfirmDialog(activity, message, true, false, null)?.show()
                    return
                }
                // Removal by index is safe because the loop breaks at once, before the shifted
                // indices are read.
                persons!!.removeAt(i)
                break
            }
            // Runs even when no id matched, so the list is saved unchanged and remove is still
            // called on the shown rows.
            schedulesType.persons.putPreference(activity.appPreferences, persons)
            this.remove(person)
        }

        /**
         * Lets the base class do its binding first, then fills the row's own views.
         */
        fun bindPersonViewHolder(rvh: RecyclerView.ViewHolder, person: Person?) {
            super.onBindViewHolder(rvh, person)
            (rvh as PersonViewHolder).bindPerson(person)
        }

        override fun getItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
            val view = inflater.inflate(R.layout.item_class_setter_person, viewGroup, false)
            return PersonViewHolder(activity, view)
        }

        /**
         * Ignores page and pageSize and returns all stored persons whose type equals the
         * activity's type, which fits the page size of Integer.MAX_VALUE set in onCreate.
         */
        override fun loadingPageData(page: Int, pageSize: Int) {
            activity.httpExecutor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, String, List<Person>>() {
                protected override fun doInBackground(vararg strings: String): List<Person>? {
                    Thread.sleep(300)
                    val persons = ArrayList<Person>()
                    // Assigns the adapter's lateinit fields on the background thread, so later
                    // edits use the schedule type and schedules read here.
                    schedulesType = AppPreferences.scheduleTypePref.getPreference(activity.appPreferences)
                    schedules = schedulesType.schedules.getPreference(activity.appPreferences)
                    // The full, unfiltered list is kept in the adapter, while only the filtered
                    // copy list is handed to onLoadingSuccess.
                    this@ClassSetterPersonAdapter.persons = schedulesType.persons.getPreference(activity.appPreferences)
                    if (UtilNotNull.check(this@ClassSetterPersonAdapter.persons)) {
                        for (person in this@ClassSetterPersonAdapter.persons!!) {
                            if (person.type == activity.type) {
                                persons.add(person)
                            }
                        }
                    }
                    return persons
                }

                override fun onPostExecute(persons: List<Person>?) {
                    this@ClassSetterPersonAdapter.onLoadingSuccess(persons)
                }

                // Any progress value is treated as a failure, with the first value used as the
                // exception message.
                protected override fun onProgressUpdate(vararg values: String) {
                    this@ClassSetterPersonAdapter.onLoadingFail(RuntimeException(values[0]))
                }
            })
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, person: Person) {
            bindPersonViewHolder(holder, person)
        }
    }

    /**
     * Holds one row's views and sends its clicks to the activity for the person last bound.
     */
    class PersonViewHolder(private val activity: ActivityClassSetterPerson, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var person: Person? = null
        private val updateIcon: ImageView = itemView.findViewById<ImageView>(R.id.iv_update)
        private val checkIcon: ImageView = itemView.findViewById<ImageView>(R.id.iv_check)
        private val deleteIcon: ImageView = itemView.findViewById<ImageView>(R.id.iv_delete)
        private val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_name)
        private val sexView: TextView = itemView.findViewById<TextView>(R.id.tv_sex)
        private val birthdayView: TextView = itemView.findViewById<TextView>(R.id.tv_birthday)
        private val phoneView: TextView = itemView.findViewById<TextView>(R.id.tv_phone)
        private val emailView: TextView = itemView.findViewById<TextView>(R.id.tv_email)
        private val wechatView: TextView = itemView.findViewById<TextView>(R.id.tv_wechat)
        private val qqView: TextView = itemView.findViewById<TextView>(R.id.tv_qq)
        private val addressView: TextView = itemView.findViewById<TextView>(R.id.tv_address)
        private val notesView: TextView = itemView.findViewById<TextView>(R.id.tv_note)

        init {
            itemView.findViewById<View>(R.id.cv).setOnClickListener(this)
            updateIcon.setOnClickListener(this)
            checkIcon.setOnClickListener(this)
            deleteIcon.setOnClickListener(this)
        }

        fun bindPerson(person: Person?) {
            this.person = person
            // Stores the person as a view tag under R.id.value, alongside the field.
            itemView.setTag(R.id.value, person)
            nameView.text = person?.name
            sexView.text = person?.sexName
            birthdayView.text = person?.birthday
            phoneView.text = person?.phone
            emailView.text = person?.email
            wechatView.text = person?.wechat
            qqView.text = person?.qq
            addressView.text = person?.address
            notesView.text = person?.notes
        }

        override fun onClick(v: View?) {
            val id = v?.id ?: return
            when (id) {
                R.id.iv_update -> activity.openEditPerson(person)
                R.id.iv_delete -> activity.confirmDeletePerson(person)
                // Tapping the card or the check icon both count as choosing this person.
                R.id.iv_check, R.id.cv -> activity.finishWithPerson(person)
                else -> {
                }
            }
        }
    }

    /**
     * Sends the person to the editor as a string made by PersonMap. Request code 2 makes
     * onActivityResult treat the reply as an update.
     */
    fun openEditPerson(person: Person?) {
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putString("person", Person.PersonMap.INSTANCE.formatValue(person))
        navigateForResult(ActivityPersonNew::class.java, 2, bundle)
    }

    /**
     * Gives the caller the type and the chosen person, serialized the same way as for the editor,
     * with RESULT_OK.
     */
    fun finishWithPerson(person: Person?) {
        val intent = Intent()
        intent.putExtra("type", type)
        intent.putExtra("person", Person.PersonMap.INSTANCE.formatValue(person))
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Deletion happens only when the user confirms. The adapter may still refuse it if the person
     * is bound to a class.
     */
    fun confirmDeletePerson(person: Person?) {
        ConfirmDialog(this, "删除后不可恢复\r\n确定要删除该信息吗?", object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm(dialog: ConfirmDialog?) {
                dialog?.dismiss()
                adapter.removePerson(person)
            }
        })?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed editor results change nothing.
        if (resultCode != RESULT_OK) {
            return
        }
        var personStr: String?
        when (requestCode) {
            1 -> {
                personStr = data?.getStringExtra("person")
                // A null or empty "person" extra is skipped, so parseValue only sees a non-empty
                // string.
                if (UtilNotNull.check(arrayOf(personStr))) {
                    adapter.addPerson(Person.PersonMap.INSTANCE.parseValue(personStr))
                }
            }
            2 -> {
                personStr = data?.getStringExtra("person")
                if (UtilNotNull.check(arrayOf(personStr))) {
                    adapter.updatePerson(Person.PersonMap.INSTANCE.parseValue(personStr))
                }
            }
            else -> {
            }
        }
    }

    /**
     * Opens the editor with only the type and no person. Request code 1 makes the result an
     * addition.
     */
    fun onClickNew(view: View?) {
        val bundle = Bundle()
        bundle.putInt("type", type)
        navigateForResult(ActivityPersonNew::class.java, 1, bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_setter_person)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener({ view -> finish() })

        // Defaults to student when the caller gives no type.
        type = intent.getIntExtra("type", Person.TYPE_STUDENT)
        recordId = intent.getStringExtra("id")
        classId = intent.getStringExtra("classId")

        val pullRefreshView = findViewById<PullRefreshRecycleView>(R.id.pullRefreshView)
        pullRefreshView.setItemDecoration(DeviceUtil.dpToPx(this, 1), ActivityCompat.getColor(this, R.color.bg_white))
        pullRefreshView.loadingView.emptyImageView.setImageResource(R.drawable.loading_empty_order)
        val emptyHint = pullRefreshView.loadingView.emptyHint
        var hint = "这个课表你还没有任何可选课代表 >_<"
        if (type == Person.TYPE_TEACHER) {
            toolbar.setTitle("选择任课教师")
            hint = "这个课表你还没有任何可选教师 >_<"
        } else {
            toolbar.setTitle("选择课代表")
        }
        emptyHint.setText(hint)
        pullRefreshView.loadingView.emptyBtn.setBackgroundResource(R.drawable.shape_bt_reload)
        // The empty-state button is styled but hidden, so the empty list shows only the image and
        // the hint.
        pullRefreshView.loadingView.emptyBtn.setVisibility(View.GONE)

        adapter = ClassSetterPersonAdapter(this, pullRefreshView as AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>)
        // One page of Integer.MAX_VALUE rows lets loadingPageData's single, unpaged result fill
        // the whole list.
        adapter.setPageSize(Integer.MAX_VALUE)
        adapter.initializingData()

        // Ads are set up only when AdConfig enables them.
        if (AdConfig.isAdEnabled()) {
            AdDispatcher.initAdWithOptions(this.activityContext, 5, 1, true)
        }
    }
}
