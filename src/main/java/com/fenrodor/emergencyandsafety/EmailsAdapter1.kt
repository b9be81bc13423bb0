/*
 * Shows one row per user id from usersList. Each row reads that user's node under users once from
 * the Firebase Realtime Database and fills in the name, phone, share value and picture.
 * onCreateViewHolder inflates the trackemailshow layout, and ViewHolder caches its four views.
 * onBindViewHolder stamps the row with the id and starts the read. The async callback writes to
 * the holder only while that stamp still matches. Until the read returns, a recycled row keeps the
 * text it last showed.
 */
package com.fenrodor.emergencyandsafety

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * usersList is read by position and its size is the item count, so it holds one uid per row;
 * mcontext serves both inflation and Glide.
 */
class EmailsAdapter1(var mcontext: Context, var usersList: List<String>) : RecyclerView.Adapter<EmailsAdapter1.ViewHolder>() {
    class ViewHolder(v: View): RecyclerView.ViewHolder(v){
        var nicknameshow: TextView
        var emailshow: TextView
        var deleteuser: TextView
        var upic: ImageView


        /**
         * Each view is found once per holder, so later binds reuse these references instead of
         * searching the layout again.
         */
        init {
            nicknameshow =v.findViewById(R.id.nicknameshow)
            emailshow =v.findViewById(R.id.emailshow)
            deleteuser =v.findViewById(R.id.deleteuser)
            upic =v.findViewById(R.id.upic)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View =
            LayoutInflater.from(mcontext).inflate(R.layout.trackemailshow, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val uid: String =  usersList[position]
        // Only the read for the user that a recycled row now shows may fill it.
        holder.itemView.tag = uid

        // Every bind starts a fresh single-value read, including a rebind of the same position, so
        // scrolling back re-reads the same user node.
        val db = FirebaseDatabase.getInstance()
        val rootref = db.reference
        val userdetails = rootref.child("users").child(uid)

        userdetails.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Example: a row bound to uid x and then recycled for uid y before x's read
                // returns has tag y, so x's result is dropped here.
                if (holder.itemView.tag != uid) return
                val unickname = dataSnapshot.child("myname").value.toString()
                val uphone = dataSnapshot.child("phone").value.toString()
                val ushare = dataSnapshot.child("share").value.toString()
                val upicimage = dataSnapshot.child("mypic").value.toString()

                holder.emailshow.text = uphone
                holder.nicknameshow.text = unickname

                // A missing share field prints as "SOS null".
                holder.deleteuser.text = "SOS $ushare"
                // toString() on a missing field yields the text "null", so both that and an empty
                // string are treated as no picture and the row shows the placeholder.
                if (upicimage != "" && upicimage != "null") {
                    try {
                        Glide.with(mcontext).load(upicimage).into(holder.upic)
                    }catch (e : Exception){
                    }
                } else {
                    try {
                        // Clearing cancels any Glide load still pending for this view from an
                        // earlier bind, so a late image cannot overwrite the placeholder set next.
                        Glide.with(mcontext).clear(holder.upic)
                    }catch (e : Exception){
                    }
                    holder.upic.setImageResource(R.drawable.user_placeholder)
                }

            }

            // A failed or cancelled read leaves the row as it was.
            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }

    override fun getItemCount(): Int {
        return usersList.size
    }
}
