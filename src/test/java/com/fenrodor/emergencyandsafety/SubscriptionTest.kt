/*
 * Drives the subscriptioncheck gate for a freshly signed-in user with an empty record. The tests
 * write the fields the gate reads and check what it writes and starts. Payment opens
 * RavePayActivity, which here always answers with a cancel, so a paid outcome is made by handing
 * the gate RESULT_SUCCESS directly. day builds the expected date strings.
 */
package com.fenrodor.emergencyandsafety

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.flutterwave.raveandroid.RavePayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

/** The subscription gate, its trial, expiry and payments. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    private lateinit var uid: String

    @Before
    fun setUp() {
        reset()
        uid = signIn("+12015550140")
    }

    @Test
    fun newUserSeesThePlansAndTakesTheFreeTrial() {
        val gate = openGate()
        assertEquals(View.VISIBLE, gate.findViewById<View>(R.id.appbar1).visibility)
        assertEquals("Price: 5 USD", gate.findViewById<TextView>(R.id.monthprice).text.toString())
        assertEquals("Price: 50 USD", gate.findViewById<TextView>(R.id.yearprice).text.toString())
        // The trial writes subs, a 30-day sublimit and an expiry 30 days ahead in two formats,
        // then opens Splashscreen.
        gate.findViewById<View>(R.id.freetrail).performClick()

        assertEquals("Free trial", read("$uid/subs"))
        assertEquals(30L, read("$uid/sublimit"))
        assertEquals(day(30, "yyyyMMdd"), read("$uid/expirydate"))
        assertEquals(day(30, "dd/MM/yyyy"), read("$uid/realdate"))
        follow(gate, Splashscreen::class.java)
    }

    @Test
    fun freeTrialIsOfferedOnlyWhenNoSubscriptionWasEverSet() {
        // Any stored subs value, here a past trial, hides the trial button while the paid plans
        // stay.
        users().child(uid).child("subs").setValue("Free trial")
        val gate = openGate()
        assertEquals(View.GONE, gate.findViewById<View>(R.id.freetrail).visibility)
        assertEquals(View.VISIBLE, gate.findViewById<View>(R.id.onemonth).visibility)
    }

    @Test
    fun expiryEndsTheSubscriptionAndALiveOneGoesOn() {
        // An expiry tomorrow lets the gate pass straight to Splashscreen.
        users().child(uid).updateChildren(mapOf("sublimit" to 30, "expirydate" to day(1, "yyyyMMdd")))
        assertEquals(Splashscreen::class.java.name, shadowOf(openGate()).nextStartedActivity.component!!.className)

        // An expiry of today already counts as ended: sublimit drops to 0, the plans show and
        // nothing starts.
        users().child(uid).child("expirydate").setValue(day(0, "yyyyMMdd"))
        val gate = openGate()
        assertEquals(0L, read("$uid/sublimit"))
        assertEquals(View.VISIBLE, gate.findViewById<View>(R.id.appbar1).visibility)
        assertNull(shadowOf(gate).nextStartedActivity)
    }

    @Test
    fun unpaidGrantsNothingAndAPaidResultGrantsThePlan() {
        val gate = openGate()
        gate.findViewById<View>(R.id.onemonth).performClick()
        val request = shadowOf(gate).nextStartedActivityForResult
        // 4199 is the request code that RaveUiManager opens payment under.
        assertEquals(4199, request.requestCode)
        assertEquals(5.0, request.intent.getDoubleExtra("amount", 0.0), 0.0)
        val pay = Robolectric.buildActivity(RavePayActivity::class.java, request.intent).setup().get()
        // The payment screen's own answer is a cancel, which shows a toast and writes nothing.
        shadowOf(gate).receiveResult(request.intent, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        assertEquals("CANCELLED", lastToast())
        assertNull(read("$uid/subs"))
        assertNull(read("$uid/sublimit"))

        shadowOf(gate).receiveResult(request.intent, RavePayActivity.RESULT_SUCCESS, request.intent)
        assertEquals("Monthly", read("$uid/subs"))
        assertEquals(30L, read("$uid/sublimit"))
        // Monthly stores sublimit 30 but an expiry 31 days ahead; Yearly below stores 360 and 361
        // days.
        assertEquals(day(31, "yyyyMMdd"), read("$uid/expirydate"))
        assertEquals(Splashscreen::class.java.name, shadowOf(gate).nextStartedActivity.component!!.className)

        // A zero sublimit makes the gate offer the plans again, this time for the year.
        users().child(uid).child("sublimit").setValue(0)
        val yearly = openGate()
        yearly.findViewById<View>(R.id.fullyear).performClick()
        val yearRequest = shadowOf(yearly).nextStartedActivityForResult
        assertEquals(50.0, yearRequest.intent.getDoubleExtra("amount", 0.0), 0.0)
        shadowOf(yearly).receiveResult(yearRequest.intent, RavePayActivity.RESULT_SUCCESS, yearRequest.intent)
        assertEquals("Yearly", read("$uid/subs"))
        assertEquals(360L, read("$uid/sublimit"))
        assertEquals(day(361, "yyyyMMdd"), read("$uid/expirydate"))
    }

    /**
     * Idling lets the gate's database reads and writes finish before the test looks.
     */
    private fun openGate(): Activity = Robolectric.buildActivity(subscriptioncheck::class.java).setup().get().also { idle() }

    /**
     * Today's local date moved by offset days: offset 30 with yyyyMMdd gives the date 30 days from
     * today as eight digits, year first.
     */
    private fun day(offset: Int, pattern: String): String =
        SimpleDateFormat(pattern).format(GregorianCalendar().apply { add(Calendar.DAY_OF_MONTH, offset) }.time)
}
