/*
 * Checks how Splashscreen routes by the stored name and how myprofile saves it. Every test starts
 * from a signed-out user and an empty users node. The second test uses Robolectric's location
 * manager to count GPS listeners while the splash screen lives.
 */
package com.fenrodor.emergencyandsafety

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.LocationManager
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Splash routing by name, and the profile that gives the name. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before
    fun setUp() = reset()

    @Test
    fun userWithoutANameGivesOneAndThenGoesToTheMainScreen() {
        val uid = signIn("+12015550150")
        val splash = Robolectric.buildActivity(Splashscreen::class.java).setup().get().also { idle() }
        // follow asserts that the splash screen, finding no myname, opened myprofile.
        val profile = follow(splash, myprofile::class.java)

        profile.findViewById<Button>(R.id.save).performClick()
        idle()
        assertEquals("Please Enter your name", lastToast())
        // A blank save writes nothing and starts nothing.
        assertNull(read("$uid/myname"))
        assertNull(shadowOf(profile).nextStartedActivity)

        profile.findViewById<EditText>(R.id.myname).setText("Ann")
        profile.findViewById<Button>(R.id.save).performClick()
        idle()
        assertEquals("Ann", read("$uid/myname"))
        assertEquals(MainActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        // The completion listener started MainActivity and then finished this screen.
        assertTrue(profile.isFinishing)

        // Now that the name exists, a fresh splash screen goes straight to MainActivity.
        val again = Robolectric.buildActivity(Splashscreen::class.java).setup().get().also { idle() }
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashStopsAskingForGpsWhenItCloses() {
        signIn("+12015550151")
        val app = RuntimeEnvironment.getApplication()
        // Permission plus an enabled GPS provider let the splash screen register its listener.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val splash = Robolectric.buildActivity(Splashscreen::class.java).setup().also { idle() }
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
        // Closing through pause, stop and destroy must leave no GPS listener behind.
        splash.pause().stop().destroy()
        assertEquals(0, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
    }
}
