/*
 * Measures the two title-bar views under Robolectric at xhdpi, using the React instance manager of
 * an app started through MainActivity. One test gives a title bar a gravity and a laid-out child
 * before measuring it. The other gives a button width and height options and reads back sizes in
 * pixels.
 */
package com.reactnativenavigation.views.stack.topbar.titlebar

import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import androidx.appcompat.widget.Toolbar
import com.reactnativenavigation.options.ComponentOptions
import com.reactnativenavigation.options.params.Number
import com.torrenex.mobileservicetool.MainActivity
import com.torrenex.mobileservicetool.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class TitleBarViewsTest {
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val reactInstanceManager = (activity.application as MainApplication).reactNativeHost.reactInstanceManager

  private fun measuredWidth(gravity: Int): Int {
    val titleBar = TitleBarReactViewCreator(reactInstanceManager).create(activity, "titleId", "Title")
    titleBar.layoutParams = Toolbar.LayoutParams(gravity)
    titleBar.addView(View(activity))
    // Laying the child out gives it a width of 120. Left unlaid it would report 0, and the title
    // bar would keep the incoming spec.
    titleBar.getChildAt(0).layout(0, 0, 120, 40)
    titleBar.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(56, MeasureSpec.AT_MOST))
    return titleBar.measuredWidth
  }

  @Test
  fun aCentredTitleBarIsMeasuredAtItsFirstChildsWidth() {
    assertEquals(120, measuredWidth(Gravity.CENTER))
    // CENTER_HORIZONTAL is not exact CENTER, so the AT_MOST 500 spec passes through, and the test
    // expects the view to take all 500.
    assertEquals(500, measuredWidth(Gravity.CENTER_HORIZONTAL))
  }

  @Test
  fun aTitleBarButtonIsMeasuredAtItsOptionsSizeInPixels() {
    val options = ComponentOptions().apply { width = Number(40); height = Number(24) }
    val button = TitleBarReactButtonView(activity, reactInstanceManager, options)

    button.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(56, MeasureSpec.AT_MOST))

    // At xhdpi one dp is two pixels, so width 40 becomes 80 and height 24 becomes 48. Both are
    // EXACTLY, which overrides the AT_MOST 500 and 56 offered.
    assertEquals(listOf(80, 48), listOf(button.measuredWidth, button.measuredHeight))
  }
}
