/*
 * Runs as a foreground service that writes the signed-in user's GPS position to the realtime
 * database and asks to be restarted when it is not running. Each start checks for a user, posts a
 * notification on the channel made by createNotificationChannel, and replaces any earlier GPS
 * listener with a new one kept in gpslistener. onDestroy removes that listener. Each fix writes
 * latitudes and longitudes as strings under users/<uid>, and the latitude and longitude fields
 * hold the last values written. onTaskRemoved is called by the system and from onStartCommand, and
 * it sets a one-shot alarm to start the service again when isMyServiceRunning finds no running
 * instance.
 */
package com.fenrodor.emergencyandsafety

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase

class locationservice:Service() {
    /**
     * Binding is refused, so the service only runs through start requests.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private var firebaseUser: FirebaseUser? = null
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var acc = ""
    private var gpslistener: LocationListener? = null

    /**
     * Any exception before the end returns START_NOT_STICKY, so the system will not recreate the
     * service after killing it. Reaching the end returns START_STICKY, so the system will recreate
     * it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FirebaseApp.initializeApp(this)

        try {
            if (FirebaseAuth.getInstance().currentUser == null) {
                return Service.START_NOT_STICKY
            }

            onTaskRemoved(intent)

            val user = FirebaseAuth.getInstance().currentUser!!

            createNotificationChannel()

            val locationmanager=getSystemService(Context.LOCATION_SERVICE) as LocationManager

            val mainIntent = Intent(this, MainActivity::class.java)
            val pendingIntent =
                PendingIntent.getActivity(
                    this, 0, mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

            // This channel id matches the one created in createNotificationChannel, which the
            // notification needs in order to show on Android 8 and later.
            val notification = NotificationCompat.Builder(this, "com.fenrodor.emergencyandsafety")
                .setContentTitle("Emergency and Safety")
                .setContentText("Emergency and Safety App on Background")
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent)
                .build()

            startForeground(101660, notification)
            if (Build.VERSION.SDK_INT >= 28) {
                if (locationmanager.isLocationEnabled) {
                    if (locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        try {
                            // Updates at most every 100 ms and only after moving at least 1 metre;
                            // a new start replaces the listener of the one before.
                            gpslistener?.let { locationmanager.removeUpdates(it) }
                            locationmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1f, object :
                                LocationListener {
                                override fun onLocationChanged(newLocation: Location) {
                                    try {
                                        // Takes the last known fix rather than newLocation; a null
                                        // result throws inside the try and that update is dropped.
                                        val location: Location? =
                                            locationmanager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                                        longitude = location!!.longitude
                                        latitude = location.latitude
                                        val ref = FirebaseDatabase.getInstance().reference.child("users")
                                            .child(user.uid)
                                        val userHashmap = HashMap<String, Any>()
                                        // Values are stored as text, so 12.5 becomes "12.5" and
                                        // anyone reading these children gets strings, not numbers.
                                        userHashmap["latitudes"] = latitude.toString()
                                        userHashmap["longitudes"] = longitude.toString()
                                        // updateChildren changes only these two children and
                                        // leaves the other fields of the user node, such as
                                        // myname, in place.
                                        ref.updateChildren(userHashmap)
                                            .addOnCompleteListener(
                                                OnCompleteListener<Void?> {
                                                    if(it.isSuccessful) { }
                                                })
                                    }catch (e:Exception){}
                                }
                            }.also { gpslistener = it })
                        }catch (e:Exception){}
                    }
                }
            }
        }catch (e:Exception){
            return Service.START_NOT_STICKY
        }
        return Service.START_STICKY
    }

    private fun createNotificationChannel() {
        try {
            // IMPORTANCE_HIGH with the sound set to null gives a prominent notification that plays
            // no sound. Creating a channel whose id already exists does not add a second channel.
            val channel = NotificationChannel(
                "com.fenrodor.emergencyandsafety", "Foreground",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.setSound(null, null)
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }catch (e:Exception){}
    }

    override fun onDestroy() {
        super.onDestroy()
        gpslistener?.let { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    /**
     * Runs when the user clears the app's task and also on each start. It schedules a restart only
     * when a user is signed in and no instance of this service is listed as running.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        if (FirebaseAuth.getInstance().currentUser != null) {
            if (!isMyServiceRunning(locationservice::class.java)) {
                val restartServiceIntent = Intent(applicationContext, locationservice::class.java)
                // FLAG_ONE_SHOT means this pending intent can be sent only once.
                val restartAlarmService = PendingIntent.getService(
                    applicationContext,1001, restartServiceIntent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
                val alarmService = getSystemService(ALARM_SERVICE) as AlarmManager

                // ELAPSED_REALTIME_WAKEUP takes a time measured from boot, so a trigger of 1000 ms
                // is already past. The alarm therefore goes off at once and wakes the device if
                // needed.
                alarmService.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    1000L,
                    restartAlarmService
                )
            }
        }
    }

    /**
     * Compares class names against the running services that ActivityManager reports. It returns
     * true on the first match and false when no entry matches.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }


}
