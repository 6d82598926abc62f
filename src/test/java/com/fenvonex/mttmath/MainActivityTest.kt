/*
 * Robolectric tests that drive MainActivity and its view model, then check that the screen and the
 * only posted notification show the same expected string. DataStore contents outlive a single
 * test, so they are cleared before each one. Updates arrive asynchronously, so the helpers pump
 * the main looper until both views agree. The store tests call TournamentStore directly to check
 * input validation and default values.
 */
package com.fenvonex.mttmath

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // One DataStore serves the whole run.
    @Before
    fun clear() = runBlocking { app.dataStore.edit { it.clear() }; Unit }

    /**
     * setup() runs create, start and resume, so the STARTED collection in MainActivity is already
     * active.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The TextView is the only child of the content frame, because MainActivity sets it as the
     * whole content view.
     */
    private fun screen(a: MainActivity) =
        (a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text.toString()

    /**
     * Rebuilds each notification as title, newline, text, the same shape MainActivity writes, so
     * the list compares directly with the screen.
     */
    private fun notifications(a: MainActivity) =
        shadowOf(a.getSystemService(NotificationManager::class.java)).allNotifications
            .map { "${it.extras.getString(Notification.EXTRA_TITLE)}\n${it.extras.getString(Notification.EXTRA_TEXT)}" }

    /**
     * Polls up to 300 times with 10 ms sleeps, about three seconds in all, running queued
     * main-looper work each round. If done never holds, it simply returns and the following
     * asserts report the failure.
     */
    private fun idleUntil(done: () -> Boolean) = repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }

    /** The screen and the one notification show [part]. */
    private fun assertShown(a: MainActivity, part: String) {
        // Waiting on both conditions avoids checking a stale screen or a notification that has not
        // been posted yet.
        idleUntil { part in screen(a) && notifications(a) == listOf(screen(a)) }
        assertTrue(screen(a), part in screen(a))
        assertEquals(listOf(screen(a)), notifications(a))
    }

    private fun assertShownAfter(part: String, call: TournamentViewModel.() -> Unit) =
        launch().let { it.viewModel.call(); assertShown(it, part) }

    @Test
    fun startShowsDefaultsAndPostsNotification() {
        val a = launch()
        // The default string has no selected-pot segment, because no pot has been chosen.
        assertShown(a, "Stack 26.0 BB\nPot 1.5 BB · BB_DEFENDS · Opens 2.0 2.5 3.0 3.5 4.0")
        assertEquals(R.style.Theme_MTTMath, a.applicationInfo.theme)
        assertEquals("Theme.MTTMath", a.resources.getResourceEntryName(a.applicationInfo.theme))
    }

    @Test
    fun levelShowsBigBlindFigures() = assertShownAfter("Stack 25.0 BB\nPot 1.5 BB") { updateLevel(1000.0, 2000.0, 50000.0) }

    @Test
    fun potShowsOnceSelected() = assertShownAfter("4.0 · Selected pot 9.0") { selectPot(9.0) }

    @Test
    fun participation() = assertShownAfter("· BOTH_DEFEND ·") { updateParticipation(BlindParticipation.BOTH_DEFEND) }

    @Test
    fun openSizes() = assertShownAfter("Opens 2.2 2.5 3.0 3.5 5.0") { updateOpenSizes(listOf(2.2, 2.5, 3.0, 3.5, 5.0)) }

    @Test
    fun lockScreenSwitchCancelsAndPostsAgain() {
        val a = launch()
        a.viewModel.setLockScreenEnabled(false)
        // After disabling, only an empty notification list is awaited. Re-enabling must post the
        // notification again.
        idleUntil { notifications(a).isEmpty() }
        assertEquals(listOf<String>(), notifications(a))
        a.viewModel.setLockScreenEnabled(true)
        assertShown(a, "Stack 26.0 BB")
    }

    @Test
    fun stackIsKeptForANewLaunch() {
        assertShownAfter("Stack 5.0 BB") { updateStack(30000.0) }
        // A second launch must read the stored stack back rather than the default.
        assertShown(launch(), "Stack 5.0 BB")
    }

    @Test
    fun storeRefusesBadValues() {
        val store = TournamentStore(app)
        // Each call must throw IllegalArgumentException: a zero big blind, a negative stack, a
        // negative pot, four open sizes instead of five, and a zero open size.
        listOf<suspend () -> Unit>(
            { store.updateLevel(1.0, 0.0, 1.0) },
            { store.updateStack(-1.0) },
            { store.selectPot(-1.0) },
            { store.updateOpenSizes(listOf(2.0, 2.5, 3.0, 3.5)) },
            { store.updateOpenSizes(listOf(2.0, 2.5, 0.0, 3.5, 4.0)) },
        ).forEach { assertThrows(IllegalArgumentException::class.java) { runBlocking { it() } } }
    }

    @Test
    fun missingKeysAndUnknownParticipationReadAsDefaults() {
        val store = TournamentStore(app)
        assertEquals(TournamentState(), runBlocking { store.state.first() })
        // An unknown enum name stored under participation must not break reading; the whole state
        // still equals the defaults.
        runBlocking { app.dataStore.edit { it[stringPreferencesKey("participation")] = "GONE" } }
        assertEquals(TournamentState(), runBlocking { store.state.first() })
    }
}
