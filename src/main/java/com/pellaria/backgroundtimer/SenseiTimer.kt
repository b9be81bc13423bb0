/*
 * Wraps Android's CountDownTimer so that each tick and the finish call the supplied callbacks,
 * tagged with this timer's tag.
 */
package com.pellaria.backgroundtimer

import android.os.CountDownTimer

/** Background timer */
class SenseiTimer(
    duration: Long,
    interval: Long,
    private val tag: String,
    private val onInterval: (tag: String, remainingMilli: Long) -> Unit,
    private val onEnd: (tag: String) -> Unit
) : CountDownTimer(duration, interval) {

    /**
     * Passes the tag so a shared callback can tell timers apart.
     */
    override fun onFinish() = onEnd(tag)

    /**
     * Remaining milliseconds are forwarded unchanged.
     */
    override fun onTick(millisUntilFinished: Long) = onInterval(tag, millisUntilFinished)
}
