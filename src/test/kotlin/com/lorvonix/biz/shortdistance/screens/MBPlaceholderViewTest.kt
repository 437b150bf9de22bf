/*
 * Checks how MBPlaceholderView picks its image, title, content and action visibility. The
 * placeholder type and the client type set through setters drive the choice, and XML attributes
 * can replace the title or action label and turn the action on or off. The static copy*Style
 * helpers are checked to centre text in plain views. state() reduces a view to four values, so
 * each case is one list comparison.
 */
package com.lorvonix.biz.shortdistance.screens

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvonix.abnormalpage.R
import com.lorvonix.lib.widget.placeholder.MBPlaceholderView
import com.lorvonix.lib.widget.placeholder.MBPlaceholderView.MBAppTypeForBiz
import com.lorvonix.lib.widget.placeholder.MBPlaceholderView.MBPlaceholderType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MBPlaceholderViewTest {

    /**
     * Getter over the Robolectric application, so each test builds its views on its own
     * environment.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** image | title | content | action shown */
    private fun MBPlaceholderView.state() = listOf(
        shadowOf(imageView.drawable).createdFromResId,
        tvTitle.text.toString(),
        tvContent.text.toString(),
        tvAction.visibility == View.VISIBLE
    )

    @Test
    fun typeAndClientPickImageAndTexts_refreshFixedAtConstruction() {
        // A new view with no setters called shows the common error for the driver client, with the
        // action visible.
        val view = MBPlaceholderView(context)
        assertEquals(listOf(R.drawable.lib_placeholder_common_error_driver, "出错了", "系统繁忙，请稍后重试", true), view.state())
        // The client is set before the type. Each type set afterwards picks the shipper image, as
        // the no-network and 404 cases show.
        view.setMbAppTypeForBiz(MBAppTypeForBiz.MB_APP_TYPE_FOR_BIZ_Shipper)
        view.setMbPlaceholderType(MBPlaceholderType.PLACEHOLDER_TYPE_NO_NETWORK)
        assertEquals(listOf(R.drawable.lib_placeholder_net_error_shipper, "网络不给力", "请检查网络设置后重试", true), view.state())
        view.setMbPlaceholderType(MBPlaceholderType.PLACEHOLDER_TYPE_404)
        assertEquals(listOf(R.drawable.lib_placeholder_404_shipper, "页面不存在", "您访问的页面不存在或已被删除", true), view.state())
        // No data uses one image with no client suffix, so the shipper setting does not change it.
        // The action stays visible on this setter path.
        view.setMbPlaceholderType(MBPlaceholderType.PLACEHOLDER_TYPE_NO_DATA)
        assertEquals(listOf(R.drawable.lib_placeholder_no_data, "暂无数据", "这里还什么都没有", true), view.state())
    }

    @Test
    fun attributesOverrideTheTypeDefaults() {
        // Attributes are given as the strings layout XML would hold. title_txt replaces only the
        // title, and with no show_action the action is hidden, unlike the setter path above.
        val noData = MBPlaceholderView(
            context,
            Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placeholder_type, "no_data")
                .addAttribute(R.attr.title_txt, "暂无检测项")
                .build()
        )
        assertEquals(listOf(R.drawable.lib_placeholder_no_data, "暂无检测项", "这里还什么都没有", false), noData.state())

        // app_type "shipper" with error_404 selects the same image as the setters. show_action
        // "true" turns the action back on, and action_txt sets its label.
        val shipper404 = MBPlaceholderView(
            context,
            Robolectric.buildAttributeSet()
                .addAttribute(R.attr.app_type, "shipper")
                .addAttribute(R.attr.placeholder_type, "error_404")
                .addAttribute(R.attr.show_action, "true")
                .addAttribute(R.attr.action_txt, "返回首页")
                .build()
        )
        assertEquals(listOf(R.drawable.lib_placeholder_404_shipper, "页面不存在", "您访问的页面不存在或已被删除", true), shipper404.state())
        assertEquals("返回首页", shipper404.tvAction.text.toString())
    }

    @Test
    fun copiedStylesCentreTheirText() {
        // Three TextViews and a Button share one parent, and the Button goes through
        // copyActionStyle like the third TextView.
        val parent = LinearLayout(context)
        val views = listOf(TextView(context), TextView(context), TextView(context), Button(context))
        views.forEach { parent.addView(it) }
        MBPlaceholderView.copyTitleStyle(views[0])
        MBPlaceholderView.copyContentStyle(views[1])
        MBPlaceholderView.copyActionStyle(views[2])
        MBPlaceholderView.copyActionStyle(views[3] as Button)
        // Every view, one per helper call, must end with Gravity.CENTER.
        assertEquals(List(4) { Gravity.CENTER }, views.map { it.gravity })
    }
}
