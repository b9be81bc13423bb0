/*
 * Gates entry to the app on a subscription stored in Firebase Realtime Database under users/<uid>,
 * and grants or sells one when none is active. On creation it runs two separate one-shot reads of
 * the user node: one zeroes sublimit once expirydate is reached, the other forwards to
 * Splashscreen when sublimit is nonzero, or else shows the plan options and calls checkall to load
 * prices. The plan buttons start a Flutterwave payment through ravecall and record the choice in
 * plan, which onActivityResult reads to write the subscription fields. The free-trial button
 * writes those same four fields directly, and every path that activates a plan finishes this
 * screen and opens Splashscreen.
 */
package com.fenrodor.emergencyandsafety

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.flutterwave.raveandroid.RavePayActivity
import com.flutterwave.raveandroid.RaveUiManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_subscriptioncheck.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class subscriptioncheck : AppCompatActivity() {
    /**
     * Read once in onCreate; every database path below takes its uid through !!, so this screen
     * assumes a user is already signed in.
     */
    var firebaseUser: FirebaseUser? = null
    /**
     * Set to "m" or "y" by the plan buttons and read in onActivityResult to pick the expiry
     * length; while it is still empty, a successful payment writes nothing.
     */
    private var plan=""
    /**
     * Price text copied from prices/monthly by checkall and turned into a number only when the
     * button is tapped, e.g. "5" becomes 5.0.
     */
    var monthlyprice=""
    var yearlyprice=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptioncheck)
        firebaseUser = FirebaseAuth.getInstance().currentUser

        // Today's date in the same format that the trial and payment paths write to expirydate.
        val sdf = SimpleDateFormat("yyyyMMdd")
        val currentDate = sdf.format(Date())
        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing child has a null value, which Kotlin's toString turns into the text
                // "null"; the check below relies on that.
                val expirydate=dataSnapshot.child("expirydate").getValue().toString()
                if(expirydate=="null"){

                }else{
                    // dates are yyyyMMdd, so string order is date order
                    if(expirydate.compareTo(currentDate)<=0){
                        // The expiry day itself (compareTo equal to 0) already counts as expired;
                        // a zero sublimit is what later routes this user to the plan screen
                        // instead of Splashscreen.
                        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("sublimit").setValue(0)
                    }
                }

            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })



        // This read does not wait for the expiry check above; its sublimit value alone decides
        // whether the user goes straight on.
        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val sublimit=dataSnapshot.child("sublimit").getValue().toString()
                // A missing sublimit and a sublimit of 0 lead to the same plan screen; any other
                // integer, such as 30 or 360, passes the user through to Splashscreen.
                if (sublimit=="null"){
                    ch.visibility= View.GONE
                    ch1.visibility= View.GONE
                    appbar1.visibility= View.VISIBLE
                    // Prices and the free-trial choice are loaded only when the user has to pick a
                    // plan.
                    checkall()
                    pBar2.visibility= View.GONE
                }else if(sublimit.toInt()==0){
                    ch.visibility= View.GONE
                    ch1.visibility= View.GONE
                    appbar1.visibility= View.VISIBLE
                    checkall()
                    pBar2.visibility= View.GONE
                }else{
                    startActivity(Intent(this@subscriptioncheck,Splashscreen::class.java))
                    finish()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })


        freetrail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val gc = GregorianCalendar()
                // The trial ends 30 days from now; expirydate keeps yyyyMMdd for the comparison in
                // onCreate, while realdate keeps a dd/MM/yyyy copy for display.
                gc.add(Calendar.DAY_OF_MONTH, 30)
                val sdf = SimpleDateFormat("yyyyMMdd")
                val expirydate = sdf.format(gc.getTime())
                val sdf1 = SimpleDateFormat("dd/MM/yyyy")
                val realdate = sdf1.format(gc.getTime())
                Toast.makeText(this@subscriptioncheck,"Your Free Trail activated for 30 days. Subscription will expire at $realdate",Toast.LENGTH_LONG).show()
                FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("subs").setValue("Free trial")
                // This nonzero sublimit lets later launches skip the plan screen until the expiry
                // check sets it back to 0.
                FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("sublimit").setValue(30)
                FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("expirydate").setValue(expirydate)
                FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("realdate").setValue(realdate)
                startActivity(Intent(this@subscriptioncheck,Splashscreen::class.java))
                finish()
            }

        })
        onemonth.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Converts the price text that checkall stored into the amount Flutterwave
                // charges.
                ravecall(monthlyprice.toDouble(),"Monthly Subscription")
                // The payment screen's result arrives later in onActivityResult, so setting plan
                // after launching it still happens before that result is read.
                plan="m"
            }

        })
        fullyear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ravecall(yearlyprice.toDouble(),"Yearly Subscription")
                plan="y"
            }
        })


    }

    /**
     * Loads both prices into the fields and labels, then, in a nested read of users/<uid>/subs,
     * chooses which plan buttons to show; the nesting means the buttons change only after the
     * prices are in place.
     */
    private fun checkall() {

        FirebaseDatabase.getInstance().reference.child("prices").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                monthlyprice=dataSnapshot.child("monthly").getValue().toString()
                yearlyprice=dataSnapshot.child("yearly").getValue().toString()
                monthprice.setText("Price: "+monthlyprice+" USD")
                yearprice.setText("Price: "+yearlyprice+" USD")
                FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("subs").addListenerForSingleValueEvent(object :
                    ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A missing subs node becomes the text "null"; trim also accepts that text
                        // with surrounding spaces.
                        var subs=dataSnapshot.getValue().toString()
                        // the free trial is offered only when no subscription was ever recorded
                        if (subs.trim()=="null"){
                            freetrail.visibility= View.VISIBLE
                            onemonth.visibility= View.VISIBLE
                            fullyear.visibility= View.VISIBLE
                            ch.visibility= View.GONE
                            ch1.visibility= View.GONE

                        }else{
                            // A user who already had a trial or a paid plan can only buy the
                            // monthly or yearly plan.
                            freetrail.visibility= View.GONE
                            onemonth.visibility= View.VISIBLE
                            fullyear.visibility= View.VISIBLE
                            ch.visibility= View.GONE
                            ch1.visibility= View.GONE

                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                })
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }

    /**
     * Builds a Flutterwave Rave payment in USD for the given amount and narration and opens its
     * payment screen; the outcome comes back through onActivityResult.
     */
    private fun ravecall(amount: Double,details:String) {

       // The transaction reference is the current epoch milliseconds followed by "Ref", so
       // payments started in different milliseconds get different references.
       var ref=System.currentTimeMillis().toString()+"Ref"
        // Account, card and M-Pesa payments are enabled, and onStagingEnv(false) sends the payment
        // to the live environment.
        RaveUiManager(this)
            .setAmount(amount)
            .setCurrency("USD")
            .setNarration(details)
            .setPublicKey("YOUR_FLUTTERWAVE_PUBLIC_KEY")
            .setEncryptionKey("YOUR_FLUTTERWAVE_ENCRYPTION_KEY")
            .acceptAccountPayments(true)
            .acceptCardPayments(true)
            .allowSaveCardFeature(true)
            .onStagingEnv(false)
            .acceptMpesaPayments(true)
            .acceptAccountPayments(true)
            .shouldDisplayFee(true)
            .setTxRef(ref)
            .showStagingLabel(true)
            .initialize()
    }
    /**
     * Only results with request code 4199 that carry data are handled here; every other result is
     * passed to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 4199 && data != null) {
                // The payment screen's raw response text, used here only on the cancelled path.
                val message = data.getStringExtra("response")
                if (resultCode == RavePayActivity.RESULT_SUCCESS) {
                    //that succeeded
                    Toast.makeText(this@subscriptioncheck,"Payment SUCCESS", Toast.LENGTH_SHORT).show()
                    if(plan=="m"){
                        val gc = GregorianCalendar()
                        // The monthly plan adds 31 days to today for expirydate but stores a
                        // sublimit of 30, and uses the same two date formats as the trial.
                        gc.add(Calendar.DAY_OF_MONTH, 31)
                        val sdf = SimpleDateFormat("yyyyMMdd")
                        val expirydate = sdf.format(gc.getTime())
                        val sdf1 = SimpleDateFormat("dd/MM/yyyy")
                        val realdate = sdf1.format(gc.getTime())
                        Toast.makeText(this@subscriptioncheck,"Your Monthly Subscription activated for 30 days. Subscription will expire at $realdate",Toast.LENGTH_LONG).show()
                        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("subs").setValue("Monthly")
                        // Writing a nonzero sublimit before opening Splashscreen is what keeps the
                        // user past this screen on the next launch.
                        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("sublimit").setValue(30)
                        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("expirydate").setValue(expirydate)
                        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("realdate").setValue(realdate)
                        startActivity(Intent(this@subscriptioncheck,Splashscreen::class.java))
                        finish()
                    }else if(plan=="y"){

                        val gc = GregorianCalendar()
                        // The yearly plan adds 361 days for expirydate and stores a sublimit of
                        // 360.
                        gc.add(Calendar.DAY_OF_MONTH, 361)
                        val sdf = SimpleDateFormat("yyyyMMdd")
                        val expirydate = sdf.format(gc.getTime())
                        val sdf1 = SimpleDateFormat("dd/MM/yyyy")
                        val realdate = sdf1.format(gc.getTime())
                        Toast.makeText(this@subscriptioncheck,"Your Yearly Subscription activated for 360 days. Subscription will expire at $realdate",Toast.LENGTH_LONG).show()
                        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("subs").setValue("Yearly")
                        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("sublimit").setValue(360)
                        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("expirydate").setValue(expirydate)
                        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("realdate").setValue(realdate)
                        startActivity(Intent(this@subscriptioncheck,Splashscreen::class.java))
                        finish()
                    }

                } else if (resultCode == RavePayActivity.RESULT_ERROR) {
                    //that failed
                    Toast.makeText(this@subscriptioncheck,"ERROR", Toast.LENGTH_LONG).show()
                } else if (resultCode == RavePayActivity.RESULT_CANCELLED) {
                    //that was cancelled
                    Toast.makeText(this@subscriptioncheck,"CANCELLED", Toast.LENGTH_LONG).show()
                    // Writes the cancelled payment's response text to standard output.
                    print(message)
                }
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
