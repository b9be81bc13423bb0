/*
 * Shows the splash layout, listens for GPS fixes while it is open, then routes the signed-in user
 * after one read of their database record. onCreate registers the listener before onStart runs the
 * read. The listener is kept in gpslistener so onDestroy can remove it. The read under users/<uid>
 * checks only the myname child: a filled name leads to MainActivity and anything else leads to
 * myprofile. finishAffinity closes this screen in both cases.
 */
package com.fenrodor.emergencyandsafety

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class Splashscreen : AppCompatActivity() {
    /**
     * Set only when updates were actually requested, so on older releases or with GPS off
     * onDestroy has nothing to remove.
     */
    private var gpslistener: LocationListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)

        askforlocations()
    }

    override fun onStart() {
        super.onStart()

        var auth = FirebaseAuth.getInstance()
        var firebaseUser = auth.currentUser

        var database = FirebaseDatabase.getInstance()
        val userreference = database.reference.child("users")
        // The uid is the key of this user's node, and a signed-in user is expected when the splash
        // starts.
        val userRef = userreference.child(firebaseUser!!.uid)

        // Reads the node once and then detaches, so later edits to the record do not send the user
        // to another screen.
        userRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
            }

            override fun onDataChange(datasnapshot: DataSnapshot) {
                // A missing child has a null value, and Kotlin's toString on null gives the text
                // "null". That is why this string is tested alongside the empty one.
                val myname = datasnapshot.child("myname").value.toString()
                if(myname!="null" && myname!="") {
                    startActivity(Intent(this@Splashscreen,MainActivity::class.java))
                    finishAffinity()
                }else{
                    startActivity(Intent(this@Splashscreen,myprofile::class.java))
                    finishAffinity()
                }
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        gpslistener?.let { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
    }

    private fun askforlocations(){
        val locationmanager=getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // isLocationEnabled needs API 28, so on older releases no updates are requested at all.
        if(Build.VERSION.SDK_INT>=28){
            if(locationmanager.isLocationEnabled && locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                try {
                    // Interval 0 and distance 0 ask for every GPS fix while the splash is open; the
                    // listener is removed in onDestroy.
                    locationmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            try {
                                locationmanager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                            }catch (e:Exception){}
                        }
                    }.also { gpslistener = it })
                }catch (e:Exception){}
            }
        }
    }
}
