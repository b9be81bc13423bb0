package com.fenrodor.emergencyandsafety

import android.app.Activity
import android.os.Looper
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Runs what is posted to the main thread (database reads, task listeners, map callbacks). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Moves the clock forward, running timers due in that span.
 */
fun idleFor(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

/** Nobody signed in and no users: the database keeps only its seed. */
fun reset() {
    FirebaseAuth.getInstance().signOut()
    users().setValue(null)
}

fun users() = FirebaseDatabase.getInstance().reference.child("users")

/** The last code sent by text message, read from the device log. */
fun lastCode(): String = ShadowLog.getLogsForTag("PhoneAuthProvider").last().msg.substring(0, 6)

/** Signs in by phone as a user would, through the sign-in service; returns the uid. */
fun signIn(phone: String): String {
    // Filled by onCodeSent, which runs only during idle().
    var verificationId = ""
    PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onCodeSent(s: String, token: PhoneAuthProvider.ForceResendingToken) { verificationId = s }
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {}
            override fun onVerificationFailed(e: FirebaseException) {}
        })
    // Without idle() verificationId would still be empty.
    idle()
    FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId, lastCode()))
    // !! fails the caller if nobody ended up signed in.
    return FirebaseAuth.getInstance().currentUser!!.uid
}

/** The value stored at users/<path>, as the app would read it. */
fun read(path: String): Any? {
    // Stays null when the path holds nothing or the read is cancelled.
    var value: Any? = null
    users().child(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
        override fun onCancelled(error: DatabaseError) {}
    })
    // The listener runs only once the main thread is idled.
    idle()
    return value
}

/** Opens the screen that [from] started, as Android would. */
fun <T : Activity> follow(from: Activity, type: Class<T>): T {
    // Takes the next started intent, so each call consumes one.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
}

/**
 * Null when no toast has been shown.
 */
fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
