package com.pellaria.backgroundtimer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Broadcast receiver that gets time-related data from [BackgroundTimer]*/
class TimerReceiver(
    context: Context,
    private val tag: String,
    private val onTick: (timeUntilFinished: Long) -> Unit,
    private val onFinished: () -> Unit
) : BroadcastReceiver() {

    /**
     * Local broadcasts stay inside this app's process.
     */
    private val broadcastManager = LocalBroadcastManager.getInstance(context)

    /** Register broadcast receiver */
    fun register() =
        broadcastManager.registerReceiver(this, BackgroundTimer.TIMER_ACTION_INTENT_FILTER)

    /** Unregister broadcast receiver */
    fun unregister() = broadcastManager.unregisterReceiver(this)

    /** When data comes in from the [BackgroundTimer], check for
     * 1. The action
     * 2. The tag
     * Then, perform any provided action(s) based on the data */
    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        if (intent.action != "timer_action") return
        val tag = intent.getStringExtra("timer_tag")
        // Receivers share one filter, so each ignores broadcasts carrying another timer's tag,
        // including a missing tag.
        if (tag != this.tag) return
        // The action extra uses the same key as the intent action, but holds the event kind; any
        // other value is ignored.
        when (intent.getStringExtra("timer_action")) {
            "timer_interval_action" -> onTick(intent.getLongExtra("timer_remaining_time", -1))
            "timer_finished_action" -> onFinished()
        }
    }
}
