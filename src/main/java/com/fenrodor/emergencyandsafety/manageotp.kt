/*
 * Verifies a phone number through Firebase and signs the user in. On creation it requests a code
 * for the number in the "mobile" extra and starts a 120-second countdown; when the countdown ends,
 * a resend link appears. The verification callbacks either store the verification id in otpid or,
 * when Firebase verifies the number by itself, sign in directly. The button joins the six typed
 * fields with otpid into a credential, so onCodeSent must have fired first. A successful sign-in
 * writes default fields under users/<uid> in the Realtime Database and then starts
 * subscriptioncheck; failures hide the progress bar and show the resend link.
 */
package com.fenrodor.emergencyandsafety

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.FirebaseDatabase

import java.util.HashMap
import java.util.concurrent.TimeUnit

class manageotp : AppCompatActivity() {
    /**
     * Verification id from onCodeSent; it stays null until then, and each resend replaces it with
     * the newest id.
     */
    var otpid: String? = null
    var b2: Button? = null
    var t2: EditText? = null
    var mAuth: FirebaseAuth? = null
    var phonenumber: String? = null
    /**
     * Holds the running timer so the resend handler can cancel it before starting a replacement.
     */
    var countdown: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manageotp)

        // A missing extra does not fail here, because toString on a null String? gives the text
        // "null".
        phonenumber = intent.getStringExtra("mobile").toString()
        b2 = findViewById(R.id.b2)
        mAuth = FirebaseAuth.getInstance()
        // Verification starts before the button listener and the timer are set up, and its
        // callbacks may arrive at any point after this call.
        initiateotp()
        b2!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val t1 = findViewById<EditText>(R.id.type1).text.toString()
                val t2 = findViewById<EditText>(R.id.type2).text.toString()
                val t3 = findViewById<EditText>(R.id.type3).text.toString()
                val t4 = findViewById<EditText>(R.id.type4).text.toString()
                val t5 = findViewById<EditText>(R.id.type5).text.toString()
                val t6 = findViewById<EditText>(R.id.type6).text.toString()
                // The fields are joined in order type1 to type6, so "1","2","3","4","5","6" gives
                // "123456"; the check below only requires each field to be non-empty, not exactly
                // one digit long.
                val textotp = t1 + t2 + t3 + t4 + t5 + t6
                if (t1.length != 0 && t2.length != 0 && t3.length != 0 && t4.length != 0 && t5.length != 0 && t6.length != 0) {
                    val bar = findViewById<ProgressBar>(R.id.pBar)
                    bar.visibility = View.VISIBLE
                    // otpid is only set once onCodeSent has fired, so until then there is no code to
                    // check the digits against.
                    val id = otpid
                    if (id == null) {
                        Toast.makeText(applicationContext, "OTP is not sent yet", Toast.LENGTH_LONG).show()
                        bar.visibility = View.GONE
                    } else {
                        val credential = PhoneAuthProvider.getCredential(id, textotp)
                        signInWithPhoneAuthCredential(credential)
                    }
                } else {
                    Toast.makeText(
                        applicationContext,
                        "Please Enter the full OTP",
                        Toast.LENGTH_LONG
                    ).show()
                    val bar = findViewById<ProgressBar>(R.id.pBar)
                    bar.visibility = View.GONE
                }
            }
        })
        // x counts down on its own instead of reading millisUntilFinished: the first tick shows
        // 120, then it drops by one on each tick.
        var x = 120
        // 120000 ms in total with a tick every 1000 ms, so about 120 ticks before onFinish.
        countdown = object : CountDownTimer(120000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.remaining).text =
                    "OTP is Coming..." + x + " seconds Remaining"
                x--
            }

            // At the end the two views swap: the resend link becomes visible and the countdown
            // text is hidden.
            override fun onFinish() {
                val againView = findViewById<TextView>(R.id.againotp)
                againView.visibility = View.VISIBLE
                val remainingView = findViewById<TextView>(R.id.remaining)
                remainingView.visibility = View.GONE
            }
        }.start()
        // Resending cancels the running countdown before starting a new one, so an earlier timer
        // can't finish and show the resend link early.
        findViewById<TextView>(R.id.againotp).setOnClickListener {
            countdown?.cancel()
            val remainingView = findViewById<TextView>(R.id.remaining)
            remainingView.visibility = View.VISIBLE
            val againView = findViewById<TextView>(R.id.againotp)
            againView.visibility = View.GONE
            initiateotp()
            // A fresh counter for the new timer; it shadows the outer x, so the restarted display
            // begins again at 120.
            var x = 120
            countdown = object : CountDownTimer(120000, 1000) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.remaining).text =
                        "OTP is Coming..." + x + " seconds Remaining"
                    x--
                }

                override fun onFinish() {
                    val againView = findViewById<TextView>(R.id.againotp)
                    againView.visibility = View.VISIBLE
                    val remainingView = findViewById<TextView>(R.id.remaining)
                    remainingView.visibility = View.GONE
                }
            }.start()
        }
    }

    internal fun initiateotp() {
        // Requests a code for phonenumber with a 60-second timeout, with the callbacks tied to
        // this activity; the !! throws if phonenumber is null.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phonenumber!!,
            60,
            TimeUnit.SECONDS,
            this,
            object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onCodeSent(
                    verificationId: String,
                    forceResendingToken: PhoneAuthProvider.ForceResendingToken
                ) {
                    // The button handler reads this id to build its credential.
                    otpid = verificationId
                }

                override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {
                    // Signs in without the user typing any digits.
                    signInWithPhoneAuthCredential(phoneAuthCredential)
                }

                override fun onVerificationFailed(e: FirebaseException) {
                    // Only a toast is shown; otpid keeps its earlier value, which is still null on
                    // the first attempt.
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // Both the typed-code path and onVerificationCompleted end here.
        mAuth!!.signInWithCredential(credential)
            .addOnCompleteListener(this, object : OnCompleteListener<AuthResult?> {
                override fun onComplete(task: Task<AuthResult?>) {
                    if (task.isSuccessful) {
                        // After a successful sign-in, currentUser is the user just signed in, and
                        // its uid keys the database node.
                        val firebaseUserID = mAuth!!.currentUser!!.uid
                        val ref =
                            FirebaseDatabase.getInstance().reference.child("users")
                                .child(firebaseUserID)
                        val userHashmap = HashMap<String, Any>()
                        userHashmap["uid"] = firebaseUserID
                        userHashmap["phone"] = phonenumber.toString()
                        // updateChildren merges these keys, so other children under the user node
                        // are kept, but these five are overwritten on every sign-in; for example,
                        // limit goes back to 5000.
                        userHashmap["limit"] = 5000
                        userHashmap["share"] = "OFF"
                        userHashmap["protection"] = "OFF"
                        // The next screen opens only after this write succeeds.
                        ref.updateChildren(userHashmap)
                            .addOnCompleteListener(object : OnCompleteListener<Void> {
                                override fun onComplete(tasks: Task<Void>) {
                                    if (tasks.isSuccessful) {
                                        val i = Intent(this@manageotp, subscriptioncheck::class.java)
                                        startActivity(i)
                                    } else {
                                        Toast.makeText(
                                            this@manageotp,
                                            "Wrong Otp",
                                            Toast.LENGTH_LONG
                                        ).show()
                                        // When the write fails, the sign-in is undone, and the
                                        // user sees the same message as for a rejected code.
                                        FirebaseAuth.getInstance().signOut()
                                        val bar = findViewById<ProgressBar>(R.id.pBar)
                                        bar.visibility = View.GONE
                                        val view = findViewById<TextView>(R.id.againotp)
                                        view.visibility = View.VISIBLE
                                    }
                                }
                            })
                    } else {
                        // The code was rejected: the progress bar is hidden and the resend link is
                        // shown, even while the countdown is still running.
                        Toast.makeText(applicationContext, "Wrong Otp", Toast.LENGTH_LONG).show()
                        val bar = findViewById<ProgressBar>(R.id.pBar)
                        bar.visibility = View.GONE
                        val view = findViewById<TextView>(R.id.againotp)
                        view.visibility = View.VISIBLE
                    }
                }
            })
    }
}
