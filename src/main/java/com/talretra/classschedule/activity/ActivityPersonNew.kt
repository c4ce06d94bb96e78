/*
 * Edits a student or teacher Person record and returns it to the caller. onCreate reads the "type"
 * and optional serialized "person" extras, picks add or edit mode, sets the toolbar title and, in
 * edit mode, fills the form. onClickItem writes sex and birthday straight into person and their
 * TextViews, while onClickSave copies the text fields only at save time. The shared person field
 * is assigned in onCreate before either handler can run. A saved record is serialized with
 * PersonMap and sent back with the type through setResult.
 */
package com.talretra.classschedule.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talretra.classschedule.R
import com.talretra.classschedule.common.AdConfig
import com.talretra.classschedule.common.AppLog
import com.talretra.classschedule.common.BirthdayDialog
import com.talretra.classschedule.entity.Person
import com.talretra.classschedule.launch.AdDispatcher
import com.xiaotian.util.UtilNotNull

class ActivityPersonNew : BaseActivity() {

    /**
     * Comes either from the "person" extra or is a fresh Person. onCreate assigns it before any
     * click handler can read it.
     */
    lateinit var person: Person

    /**
     * Reused unchanged in the result Intent, so the caller gets back the same type it sent.
     */
    private var personType: Int = Person.TYPE_STUDENT

    lateinit var dialogSex: GenderPopupWindow

    fun onClickItem(view: View) {
        when(view.id) {
            R.id.ll_sex -> {
                // Checking isShowing stops a second tap from reopening a popup that is already
                // shown.
                if (!dialogSex.isShowing) {
                    dialogSex.showAsDropDown(view)
                }

            }
            R.id.ll_birthday -> {
                val date = if (UtilNotNull.check(person.birthday)) {
                    // The three date characters become commas, so "2000年1月1日" becomes "2000,1,1,"
                    // and splits into "2000", "1", "1" and a trailing empty part. Only the first
                    // three parts are used.
                    val dates = person.birthday!!.replace("[年月日]".toRegex(), ",").split(",")
                    if (UtilNotNull.check(dates)) {
                        Triple(dates[0],dates[1],dates[2])
                    } else {
                        Triple("2000","1","1")
                    }
                } else {
                    Triple("2000","1","1")
                }
                BirthdayDialog(this,"选择出入日期",date.first,date.second,date.third, true, object : BirthdayDialog.OnDateSelectedListener{
                    override fun onDateSelected(dialog: BirthdayDialog) {
                        val selectedDate = dialog.getSelectedDate()
                        // Writes the same three-character pattern that the parsing above expects,
                        // so the stored birthday can be reopened in the dialog.
                        person.birthday = String.format("%1\$s年%2\$s月%3\$s日",selectedDate[0],selectedDate[1],selectedDate[2])
                        findViewById<TextView>(R.id.tv_birthday).text = person.birthday
                    }
                }).show()
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onClickSave(view: View) {
        // Hides the soft keyboard from the focused view before the activity finishes. This is
        // skipped when nothing has focus.
        if(currentFocus != null) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(currentFocus!!.windowToken,0)

        }

        person.let {p ->

            p.name = findViewById<EditText>(R.id.et_name).text.toString().trim()
            p.phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            p.email = findViewById<EditText>(R.id.et_email).text.toString().trim()
            p.wechat = findViewById<EditText>(R.id.et_wechat).text.toString().trim()
            p.qq    = findViewById<EditText>(R.id.et_qq).text.toString().trim()
            p.address = findViewById<EditText>(R.id.et_address).text.toString().trim()
            p.notes = findViewById<EditText>(R.id.et_note).text.toString().trim()

            // An empty name stops the save and leaves the activity open. Fields already copied
            // into person stay there.
            if (!UtilNotNull.check(p.name)) {
                showToast("请输入姓名")
                return
            }
            // An id is generated only when it is missing, so an edited record keeps its existing
            // id.
            if (!UtilNotNull.check(p.id)) {
                p.generateId()
            }
            AppLog.logInfo(Person.PersonMap.INSTANCE.formatValue(p))
            setResult(RESULT_OK, Intent().apply {
                putExtra("type", personType)
                putExtra("person",Person.PersonMap.INSTANCE.formatValue(p))
            })
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_new)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        personType = intent.getIntExtra("type",Person.TYPE_STUDENT)

        // The value is true only when the extra fails the check. A present extra that parseValue
        // cannot read still counts as an edit, with an empty Person.
        val isAddNew = run {
            val value = intent.getStringExtra("person")
            if (UtilNotNull.check(value)) {
                person = Person.PersonMap.INSTANCE.parseValue(value)?: Person()
            }
            !::person.isInitialized
        }

        run {
            if (personType == Person.TYPE_TEACHER) {
                findViewById<Toolbar>(R.id.toolbar).title = if(isAddNew) "新增教师信息" else "修改教师信息"
            } else {
                findViewById<Toolbar>(R.id.toolbar).title = if(isAddNew) "新增学生信息" else "修改学生信息"
            }
        }

        // The listener reads person only when clicked, which happens after the assignment below,
        // even in add mode.
        dialogSex = GenderPopupWindow(this, View.OnClickListener {
            when(it.id) {
                R.id.tv_f -> person.sex = Person.SEX_FEMALE
                R.id.tv_m -> person.sex = Person.SEX_MALE
            }
            findViewById<TextView>(R.id.tv_sex).text = person.getSexName()?:""
        })

        // A new record takes its type from the intent. An edited record keeps whatever type it
        // already has.
        if (isAddNew) {
            person = Person()
            person.type = personType
        } else {
            person.let {p ->
                findViewById<EditText>(R.id.et_name).setText(p.name?:"")
                findViewById<TextView>(R.id.tv_sex).text = p.getSexName()?:""
                findViewById<TextView>(R.id.tv_birthday).text = p.birthday?:""
                findViewById<EditText>(R.id.et_phone).setText(p.phone?:"")
                findViewById<EditText>(R.id.et_email).setText(p.email?:"")
                findViewById<EditText>(R.id.et_wechat).setText(p.wechat?:"")
                findViewById<EditText>(R.id.et_qq).setText(p.qq?:"")
                findViewById<EditText>(R.id.et_address).setText(p.address?:"")
                findViewById<EditText>(R.id.et_note).setText(p.notes?:"")
            }
        }

        if (AdConfig.isAdEnabled()) {
            val activity: Activity = this
            // Ad setup is posted 200 ms later on the toolbar, so it runs after onCreate returns.
            // The fl0 container is shown before initAdWithOptions is called, and fl1 to fl5 after
            // it.
            findViewById<Toolbar>(R.id.toolbar).postDelayed({
                AdDispatcher.showAd(activity, findViewById<FrameLayout>(R.id.fl0))
                AdDispatcher.initAdWithOptions(activity, 5, 1, true)
                AdDispatcher.showAd(activity, findViewById<FrameLayout>(R.id.fl1))
                AdDispatcher.showAd(activity, findViewById<FrameLayout>(R.id.fl2))
                AdDispatcher.showAd(activity, findViewById<FrameLayout>(R.id.fl3))
                AdDispatcher.showAd(activity, findViewById<FrameLayout>(R.id.fl4))
                AdDispatcher.showAd(activity, findViewById<FrameLayout>(R.id.fl5))
            }, 200)
        }
    }
}
