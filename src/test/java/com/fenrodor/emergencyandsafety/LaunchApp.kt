/*
 * Resolves the launcher activity from the package manager and builds it through its whole start-up
 * lifecycle. It then drains the main looper and prints the activity's title and a depth-first tree
 * of its visible views.
 */
package com.fenrodor.emergencyandsafety

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start (README): opens the manifest's launcher activity under Robolectric, as Android
 * would, and prints what its screen shows. Run alone: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Null, which fails the test here, when the manifest names no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        // Runs work posted to the main thread so the screen is printed after it settles.
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen: " + activity.title + " (" + type.simpleName + ")")
        show(activity.findViewById(android.R.id.content), "  ")
    }

    private fun show(view: View, indent: String) {
        // A hidden view is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else ""
        // Buttons and EditTexts are TextViews too, so their text and hint are printed.
        val text = if (view is TextView) " \"" + view.text + "\"" + (view.hint?.let { " hint \"$it\"" } ?: "") else ""
        println(indent + view.javaClass.simpleName + (if (id != "") " #$id" else "") + text)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
        }
    }
}
