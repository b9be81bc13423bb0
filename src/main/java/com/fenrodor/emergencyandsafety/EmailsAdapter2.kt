/*
 * Lists users by id next to a GoogleMap. Tapping a user's name or picture animates the map camera
 * to that user's stored position. Each bind reads the user's node under users once. It shows the
 * name and picture, then attaches the tap handlers, which capture the latitude and longitude
 * strings from that read. The row tag set at bind time gates the callback, so a recycled row is
 * filled only with its current user's data. Coordinates stay as read until the row is bound again.
 */
package com.fenrodor.emergencyandsafety

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * gmap is the one map every row's tap moves; it is held for the adapter's whole life, and
 * usersList supplies one uid per row.
 */
class EmailsAdapter2(var mcontext: Context, var usersList: List<String>, val gmap:GoogleMap) : RecyclerView.Adapter<EmailsAdapter2.ViewHolder>() {
    class ViewHolder(v: View): RecyclerView.ViewHolder(v){
        var nicknameshow: TextView
        var Image: ImageView


        init {
            nicknameshow =v.findViewById(R.id.nicknameshow)
            Image =v.findViewById(R.id.pp)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View =
            LayoutInflater.from(mcontext).inflate(R.layout.trackemailshow1, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val uid: String =  usersList[position]
        // A recycled row drops the last user's tap handlers, and only the read for the user it now
        // shows may fill it.
        holder.itemView.tag = uid
        holder.nicknameshow.setOnClickListener(null)
        holder.Image.setOnClickListener(null)

        val db = FirebaseDatabase.getInstance()
        val rootref = db.reference
        val userdetails = rootref.child("users").child(uid)

        userdetails.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Returning here also skips setting the tap handlers, so a row whose read lost the
                // race keeps the cleared handlers until its own read arrives.
                if (holder.itemView.tag != uid) return
                val unickname = dataSnapshot.child("myname").value.toString()
                // Both stay strings until a tap parses them.
                val ulatitude = dataSnapshot.child("latitudes").value.toString()
                val ulongitude = dataSnapshot.child("longitudes").value.toString()
                val mypic = dataSnapshot.child("mypic").value.toString()

                holder.nicknameshow.text = unickname
              // A missing "mypic" field becomes the text "null" through toString(), so it is
              // treated like an empty value and the row shows the placeholder.
              if (mypic != "null" && mypic != ""){
                  try {
                      Glide.with(mcontext).load(mypic).into(holder.Image)
                  }catch (e : Exception){
                  }
                } else {
                  try {
                      // Clearing cancels a Glide load still pending from this view's earlier user
                      // before the placeholder is set.
                      Glide.with(mcontext).clear(holder.Image)
                  }catch (e : Exception){
                  }
                  holder.Image.setImageResource(R.drawable.user_placeholder)
                }
                // Handlers are set only after the read succeeds, so they always use the
                // coordinates and name from this row's current user.
                holder.nicknameshow.setOnClickListener {
                    // A missing coordinate arrives as the text "null" and shows the GPS toast
                    // instead; stored values such as "12.97" and "77.59" are parsed to
                    // LatLng(12.97, 77.59).
                    if (ulatitude != "null" && ulongitude != "null"){

                        val showhisloc = LatLng(ulatitude.toDouble(), ulongitude.toDouble())
                        // The zoom of 14.5 is passed with the point, so the camera moves and zooms
                        // in one animation before the toast names the user.
                        gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(showhisloc , 14.5f))
                        Toast.makeText(mcontext,"$unickname is here\nClick Refresh Button Everytime For Updated Locations of all sos users", Toast.LENGTH_LONG).show()

                    }else {
                        Toast.makeText(mcontext,"Can't get Location details, Gps problem of the user $unickname", Toast.LENGTH_LONG).show()
                    }
                }

                // The picture gets the same handler as the name, so tapping either view moves the
                // map.
                holder.Image.setOnClickListener {
                    if (ulatitude != "null" && ulongitude != "null"){
                        val showhisloc = LatLng(ulatitude.toDouble(), ulongitude.toDouble())
                        gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(showhisloc , 14.5f))
                        Toast.makeText(mcontext,"$unickname is here\nClick Refresh Button Everytime For Updated Locations of all sos users", Toast.LENGTH_LONG).show()
                    }else {
                        Toast.makeText(mcontext,"Can't get Location details, Gps problem of the user $unickname", Toast.LENGTH_LONG).show()
                    }
                }
            }

            // On a failed read the handlers cleared at bind stay cleared, so taps on this row do
            // nothing.
            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }

    override fun getItemCount(): Int {
        return usersList.size
    }
}
