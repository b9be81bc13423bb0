/*
 * Exercises MainActivity and locationservice under Robolectric. setUp empties the users node and
 * signs in a user named Me. Each test then writes other users straight into the database, builds
 * the screen, and reads rows, the map camera and toasts. The last test feeds GPS fixes to the
 * service. List rows exist only once rows() has laid the RecyclerView out.
 */
package com.fenrodor.emergencyandsafety

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Notification
import android.app.Service
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main screen's lists and map, and location sharing. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var uid: String

    @Before
    fun setUp() {
        reset()
        uid = signIn("+12015550160")
        // Giving the signed-in user a record puts its uid among the children read, so Me never
        // showing in a list proves the filter.
        users().child(uid).child("myname").setValue("Me")
    }

    @Test
    fun listsTheOtherUsersAndShowsOneOnTheMap() {
        // Ann has coordinates, stored as strings; Bob has none, which later gives the GPS toast.
        users().child("userA").updateChildren(mapOf("myname" to "Ann", "phone" to "+111", "share" to "OFF",
            "latitudes" to "6.5", "longitudes" to "3.25"))
        users().child("userB").updateChildren(mapOf("myname" to "Bob", "phone" to "+222", "share" to "OFF"))
        // Idling lets the map callback and the single users read run, so both adapters are set.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        assertEquals(locationservice::class.java.name, shadowOf(main).nextStartedService.component!!.className)

        val details = rows(main.findViewById(R.id.userlist))
        // Rows follow database key order, userA before userB. Each expected string joins the text
        // of three views with spaces.
        assertEquals(listOf("Ann +111 SOS OFF", "Bob +222 SOS OFF"), details.map {
            listOf(R.id.nicknameshow, R.id.emailshow, R.id.deleteuser).joinToString(" ") { id -> it.findViewById<TextView>(id).text }
        })

        var map: GoogleMap? = null
        (main.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        val onMap = rows(main.findViewById(R.id.locationlist))
        onMap[0].findViewById<TextView>(R.id.nicknameshow).performClick()
        idle()
        assertEquals(6.5, map!!.cameraPosition.target.latitude, 0.0)
        assertEquals(3.25, map!!.cameraPosition.target.longitude, 0.0)
        assertEquals(14.5f, map!!.cameraPosition.zoom)
        assertEquals("Ann is here\nClick Refresh Button Everytime For Updated Locations of all sos users", lastToast())
        onMap[1].findViewById<TextView>(R.id.nicknameshow).performClick()
        assertEquals("Can't get Location details, Gps problem of the user Bob", lastToast())

        users().child("userC").child("myname").setValue("Cy")
        // Cy was added after the first load and appears only after Refresh: three rows, with the
        // signed-in user still left out.
        main.findViewById<TextView>(R.id.refresh).performClick()
        idle()
        assertEquals(3, main.findViewById<RecyclerView>(R.id.userlist).adapter!!.itemCount)
    }

    @Test
    fun recycledRowDoesNotMoveTheMapToItsLastUser() {
        users().child("userA").updateChildren(mapOf("myname" to "Ann", "latitudes" to "6.5", "longitudes" to "3.25"))
        users().child("userB").child("myname").setValue("Bob")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        var map: GoogleMap? = null
        (main.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        val list = main.findViewById<RecyclerView>(R.id.locationlist)
        val adapter = list.adapter as EmailsAdapter2
        // One holder bound first to Ann and then to Bob imitates RecyclerView reusing a row.
        val row = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(row, 0)
        idle()
        adapter.onBindViewHolder(row, 1)
        row.nicknameshow.performClick()
        // Before Bob's data is read, a click leaves the camera at its 0.0 start rather than at
        // Ann's coordinates from the first bind.
        assertEquals(0.0, map!!.cameraPosition.target.latitude, 0.0)
        idle()
        row.nicknameshow.performClick()
        assertEquals("Can't get Location details, Gps problem of the user Bob", lastToast())
    }

    @Test
    fun locationServiceSharesEachFixOfTheSignedInUser() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setLocationEnabled(true)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val service = Robolectric.buildService(locationservice::class.java).create().get()
        // With a user signed in, the service runs in the foreground and asks to be restarted if it
        // is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Emergency and Safety", notification.extras.getString(Notification.EXTRA_TITLE))

        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 9.75
            longitude = -1.5
        })
        idle()
        // Each fix is written as text under the signed-in user's record: 9.75 becomes "9.75".
        assertEquals("9.75", read("$uid/latitudes"))
        assertEquals("-1.5", read("$uid/longitudes"))

        reset()
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(locationservice::class.java).create().get().onStartCommand(null, 0, 2))
    }

    private fun rows(list: RecyclerView): List<android.view.View> {
        // Holders exist only after measure and layout. The 1000 by 1000 frame fits every row here;
        // a row off screen would give null and fail the !!.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        idle()
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }
}
