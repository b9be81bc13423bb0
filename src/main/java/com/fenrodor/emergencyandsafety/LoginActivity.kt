/*
 * Entry screen for phone sign-in. The user types a number, CountryCodePicker joins it to the
 * chosen country code, and the button passes the result to manageotp and closes this screen.
 * onStart runs after onCreate and, if FirebaseAuth already has a current user, goes straight to
 * subscriptioncheck instead. onCreate also asks for fine-location and foreground-service
 * permissions. onRequestPermissionsResult reacts to the answers only with toasts.
 */
package com.fenrodor.emergencyandsafety

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.hbb20.CountryCodePicker

class LoginActivity : AppCompatActivity() {
     /**
      * b1, t1 and ccp are assigned in onCreate and then used with !!, so nothing may touch them
      * before those lookups run.
      */
     var b1: Button? = null
     var t1: EditText? = null
     var ccp: CountryCodePicker? = null
    /**
     * Set in onStart; null means no one is signed in, so the login form stays.
     */
    private var firebaseUser: FirebaseUser? = null
    private var mAuth: FirebaseAuth? = null
    private var viewpager: ViewPager? = null
    private var tab: TabLayout? = null
    private var fb: FloatingActionButton? = null
    private var insta: FloatingActionButton? = null
    private var privacy: FloatingActionButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        t1 = findViewById(R.id.t1)
        ccp = findViewById(R.id.ccp)
        // Registering t1 lets ccp build fullNumberWithPlus from the selected country code plus the
        // typed digits, so it must follow the t1 lookup.
        ccp!!.registerCarrierNumberEditText(t1)
        b1 = findViewById(R.id.b1)
        b1!!.setOnClickListener {
            // The progress bar is looked up on each tap and shown just before this activity
            // finishes.
            val pBar = findViewById<ProgressBar>(R.id.pBar)
            pBar.visibility = View.VISIBLE
            val intent = Intent(this@LoginActivity, manageotp::class.java)
            val fullNumberWithPlus = ccp!!.fullNumberWithPlus
            // Spaces are removed before sending, so "+1 555 0100" travels under the "mobile" key
            // as "+15550100".
            intent.putExtra("mobile", fullNumberWithPlus.replace(" ", ""))
            startActivity(intent)
            // Finishing removes this screen from the back stack, so Back from the OTP screen does
            // not return to it.
            finish()
        }
        // Runs on every creation but asks only for permissions not yet granted.
        requestLocationPermission()

    }
    override fun onStart() {
        super.onStart()
        firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser != null) {
            // onCreate has already run by now, so a permission request may already be open when
            // this jump happens.
            startActivity(Intent(this@LoginActivity, subscriptioncheck::class.java))
            finish()
        }
    }

    // Create an integer constant to identify the permission request
    private val REQUEST_CODE_PERMISSIONS = 101

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Answers are matched by permission name rather than by index, since the request holds
        // either one or two permissions.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            for (i in permissions.indices) {
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION, ignoreCase = true)) {
                    // PERMISSION_DENIED is -1 and PERMISSION_GRANTED is 0, so a negative value
                    // means denied; the return then ends the loop, and any later answer gets no
                    // toast.
                    if (grantResults[i] < 0) {
                        Toast.makeText(applicationContext, "Location Permission denied", Toast.LENGTH_SHORT).show()
                        return
                    } else {
                        Toast.makeText(applicationContext, "location permission allowed", Toast.LENGTH_SHORT).show()
                    }
                } else if (permissions[i].equals(Manifest.permission.FOREGROUND_SERVICE, ignoreCase = true)) {
                    // This is the same test with the branches swapped: zero or above means
                    // granted.
                    if (grantResults[i] >= 0) {
                        Toast.makeText(applicationContext, "location permission allowed", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(applicationContext, "location permission denied", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun requestLocationPermission() {
        // Check if the permissions are already granted
        val hasLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasForegroundServicePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED

        // If location is missing, both permissions are asked for in one dialog; if both are
        // already held, nothing is requested.
        if (!hasLocationPermission) {
            // If the permissions are not granted yet, request them
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.FOREGROUND_SERVICE
                ),
                REQUEST_CODE_PERMISSIONS
            )
        } else if (!hasForegroundServicePermission) {
            // If only the foreground service permission is missing, request it separately
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.FOREGROUND_SERVICE),
                REQUEST_CODE_PERMISSIONS
            )
        }
    }

}
