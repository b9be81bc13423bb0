/*
 * Saves the typed name and moves on. A blank entry only raises a toast. A real name is written
 * under the signed-in uid, and once that write completes MainActivity opens and this screen
 * finishes.
 */
package com.fenrodor.emergencyandsafety

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

/**
 * Profile screen: saves the name that Splashscreen checks and the adapters show as users/<uid>/myname.
 */
class myprofile : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myprofile)

        findViewById<Button>(R.id.save).setOnClickListener {
            // Trimming makes "  Ann " save as Ann and makes an entry of only spaces count as
            // blank.
            val name = findViewById<EditText>(R.id.myname).text.toString().trim()
            if (name == "") {
                Toast.makeText(applicationContext, "Please Enter your name", Toast.LENGTH_LONG).show()
            } else {
                val uid = FirebaseAuth.getInstance().currentUser!!.uid
                FirebaseDatabase.getInstance().reference.child("users").child(uid).child("myname").setValue(name)
                    .addOnCompleteListener {
                        startActivity(Intent(this@myprofile, MainActivity::class.java))
                        finish()
                    }
            }
        }
    }
}
