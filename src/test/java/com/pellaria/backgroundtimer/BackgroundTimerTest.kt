/*
 * Registers receivers for tags a and b, runs a three-second timer ticking each second under a, and
 * advances the main looper's clock. Any event reaching b would add "b", so its absence shows that
 * events are filtered by tag.
 */
package com.pellaria.backgroundtimer

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A timer's ticks and end reach the receivers of its tag only. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTimerTest {
    @Test
    fun receiverOfTheTagGetsTicksThenOneFinish() {
        val app = RuntimeEnvironment.getApplication()
        val events = mutableListOf<String>()
        val a = TimerReceiver(app, "a", { events.add("tick $it") }, { events.add("finished") })
        val b = TimerReceiver(app, "b", { events.add("b") }, { events.add("b") })
        a.register()
        b.register()

        BackgroundTimer(app).start("a", 3000, 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Three ticks report 3000, 2000 and 1000 ms left, then a single finish; four seconds
        // covers the three-second run.
        assertEquals(listOf("tick 3000", "tick 2000", "tick 1000", "finished"), events)

        a.unregister()
        BackgroundTimer(app).start("a", 2000, 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Once unregistered, a's receiver gets nothing from the second timer.
        assertEquals(4, events.size)
    }
}
