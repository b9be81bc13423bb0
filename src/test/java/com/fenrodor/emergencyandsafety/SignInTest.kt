/*
 * Drives LoginActivity and manageotp under Robolectric with Firebase phone sign-in as the tests
 * see it. Each sent code is read back from the log through lastCode. The tests cover the path from
 * number to signed-in user record, the skip for a signed-in user, the three permission toasts,
 * rejected codes, a malformed number, and the countdown with its resend.
 */
package com.fenrodor.emergencyandsafety

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.FOREGROUND_SERVICE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The phone number, then the one-time code. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun setUp() = reset()

    @Test
    fun numberThenCodeSignsInAndRecordsTheUser() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Country code 1 plus the local digits makes the +12015550123 that the code screen
        // receives.
        login.findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(1)
        login.findViewById<EditText>(R.id.t1).setText("201 555 0123")
        login.findViewById<Button>(R.id.b1).performClick()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.pBar).visibility)
        // Submitting shows the progress bar and closes the login screen.
        assertTrue(login.isFinishing)

        val otp = follow(login, manageotp::class.java)
        assertEquals("+12015550123", otp.intent.getStringExtra("mobile"))
        assertEquals("OTP is Coming...120 seconds Remaining", otp.findViewById<TextView>(R.id.remaining).text.toString())
        type(otp, lastCode())
        idle()

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // read returns the node as a map; whole numbers come back as Long, hence 5000L.
        assertEquals(mapOf("uid" to uid, "phone" to "+12015550123", "limit" to 5000L, "share" to "OFF", "protection" to "OFF"), read(uid))
        assertEquals(subscriptioncheck::class.java.name, shadowOf(otp).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInUserSkipsLogin() {
        signIn("+12015550124")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A signed-in user is sent straight to subscriptioncheck.
        assertEquals(subscriptioncheck::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun locationPermissionIsAskedAndTheAnswerToasted() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val request = shadowOf(login).lastRequestedPermission
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION, FOREGROUND_SERVICE), request.requestedPermissions)
        // Only the first two results matter. Fine location denied gives the capitalised toast,
        // fine location granted but foreground service denied gives the lower-case one, and both
        // granted gives the allowed toast.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED))
        assertEquals("Location Permission denied", lastToast())
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals("location permission denied", lastToast())
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals("location permission allowed", lastToast())
    }

    @Test
    fun emptyBoxOrWrongCodeDoesNotSignIn() {
        val otp = openCodeScreen()
        // The first five digits of the real code leave box six empty.
        type(otp, lastCode().substring(0, 5))
        assertEquals("Please Enter the full OTP", lastToast())

        // Any six digits other than the real code: 111111 if the code happens to be 000000, else
        // 000000.
        type(otp, if (lastCode() == "000000") "111111" else "000000")
        idle()
        assertEquals("Wrong Otp", lastToast())
        assertEquals(View.VISIBLE, otp.findViewById<View>(R.id.againotp).visibility)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(shadowOf(otp).nextStartedActivity)
    }

    @Test
    fun codeTypedWhenNoneWasSentDoesNotCrash() {
        // A number without the leading + is rejected, so no code is ever sent.
        val otp = openCodeScreen("2015550126")
        assertEquals("The format of the phone number provided is incorrect.", lastToast())
        type(otp, "123456")
        assertEquals("OTP is not sent yet", lastToast())
        assertEquals(View.GONE, otp.findViewById<View>(R.id.pBar).visibility)
    }

    @Test
    fun countdownEndsThenResendSendsANewCode() {
        val otp = openCodeScreen()
        // Time is advanced on the main looper's clock. After 60 of the 120 seconds, 60 remain;
        // another 61 pass the end.
        idleFor(Duration.ofSeconds(60))
        assertEquals("OTP is Coming...60 seconds Remaining", otp.findViewById<TextView>(R.id.remaining).text.toString())
        idleFor(Duration.ofSeconds(61))
        val again = otp.findViewById<View>(R.id.againotp)
        assertEquals(View.VISIBLE, again.visibility)
        assertEquals(View.GONE, otp.findViewById<View>(R.id.remaining).visibility)

        again.performClick()
        idle()
        assertEquals(View.GONE, again.visibility)
        // Two log entries under PhoneAuthProvider: the first code and the resent one.
        assertEquals(2, ShadowLog.getLogsForTag("PhoneAuthProvider").size)
    }

    /**
     * Opens the code screen directly with the extra that LoginActivity would pass. The default
     * number is one the sign-in service accepts.
     */
    private fun openCodeScreen(mobile: String = "+12015550125"): manageotp =
        Robolectric.buildActivity(manageotp::class.java, Intent().putExtra("mobile", mobile)).setup().get().also { idle() }

    private fun type(otp: manageotp, code: String) {
        val boxes = listOf(R.id.type1, R.id.type2, R.id.type3, R.id.type4, R.id.type5, R.id.type6)
        // getOrNull leaves boxes past the code's length empty: "12345" fills boxes one to five and
        // blanks box six.
        boxes.forEachIndexed { i, id -> otp.findViewById<EditText>(id).setText(code.getOrNull(i)?.toString() ?: "") }
        otp.findViewById<Button>(R.id.b2).performClick()
    }
}
