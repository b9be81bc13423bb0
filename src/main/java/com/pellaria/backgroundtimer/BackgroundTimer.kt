package com.pellaria.backgroundtimer

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Starts [SenseiTimer]s and relays their ticks and ends as local broadcasts for [TimerReceiver] */
class BackgroundTimer(context: Context) {

    /**
     * Local broadcasts stay inside this app's process.
     */
    private val broadcastManager = LocalBroadcastManager.getInstance(context)

    /** Start a timer under [tag] that ticks every [interval] ms for [duration] ms */
    fun start(tag: String, duration: Long, interval: Long): SenseiTimer =
        SenseiTimer(duration, interval, tag, ::onInterval, ::onEnd).also { it.start() }

    /**
     * Each tick carries the time left in ms: a 3000 ms timer with a 1000 ms interval sends 3000,
     * 2000, 1000.
     */
    private fun onInterval(tag: String, remaining: Long) =
        send(Intent("timer_action").putExtra("timer_tag", tag)
            .putExtra("timer_action", "timer_interval_action")
            .putExtra("timer_remaining_time", remaining))

    private fun onEnd(tag: String) =
        send(Intent("timer_action").putExtra("timer_tag", tag).putExtra("timer_action", "timer_finished_action"))

    private fun send(intent: Intent) {
        broadcastManager.sendBroadcast(intent)
    }

    companion object {
        /**
         * One action for every timer; the tag travels as the timer_tag extra, so telling timers
         * apart falls to the receiver.
         */
        val TIMER_ACTION_INTENT_FILTER = IntentFilter("timer_action")
    }
}
