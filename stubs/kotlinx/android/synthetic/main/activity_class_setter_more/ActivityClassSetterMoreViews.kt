// Stand-in for the removed kotlinx.android.synthetic compiler plugin: the two views of
// activity_class_setter_more that ActivityClassSetterMore reads by name.
package kotlinx.android.synthetic.main.activity_class_setter_more

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.talretra.classschedule.R
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.pullRefreshView: PullRefreshRecycleView get() = findViewById(R.id.pullRefreshView)
