/*
 * Loads the user list only once the map exists. onCreate starts locationservice and asks the
 * fragment for its map; onMapReady stores the map and runs the first load, and the Refresh button
 * repeats it. Each load is a single read of the whole users node. Its keys, minus the signed-in
 * uid, feed both adapters, and the map list also gets the map.
 */
package com.fenrodor.emergencyandsafety

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * Main screen: starts location sharing, then lists every other user on the map list and the
 * details list; Refresh reads them again.
 */
class MainActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Stays null until onMapReady runs, so a Refresh click before then loads nothing.
     */
    private var gmap: GoogleMap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        startService(Intent(this, locationservice::class.java))
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        findViewById<Button>(R.id.refresh).setOnClickListener { showusers() }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        gmap = googleMap
        showusers()
    }

    private fun showusers() {
        val map = gmap ?: return
        // Throws NullPointerException when nobody is signed in.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseDatabase.getInstance().reference.child("users").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Keys are the uids, in database order: children named with the own uid, userA and
                // userB give [userA, userB].
                val users = dataSnapshot.children.map { it.key!! }.filter { it != uid }
                // Fresh adapters replace the old ones each time, so Refresh rebuilds both lists.
                findViewById<RecyclerView>(R.id.locationlist).adapter = EmailsAdapter2(this@MainActivity, users, map)
                findViewById<RecyclerView>(R.id.userlist).adapter = EmailsAdapter1(this@MainActivity, users)
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }
}
