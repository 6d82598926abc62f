/*
 * Exposes TournamentStore's state to the UI and forwards each edit to the store in its own
 * viewModelScope coroutine, returning the launched Job. A collector started in init mirrors each
 * stored state onto the lock-screen notification.
 */
package com.fenvonex.mttmath

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TournamentViewModel(application: Application) : AndroidViewModel(application) {
    private val store = TournamentStore(application)

    /**
     * Keeps upstream collection alive five seconds after the last subscriber leaves, so short gaps
     * such as rotation don't restart it; the defaults show until the first emission.
     */
    val state: StateFlow<TournamentState> = store.state
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TournamentState())

    init {
        // Keep the lock-screen notification in sync with the stored state.
        viewModelScope.launch {
            // Collects the store directly rather than state, so updates continue without UI
            // subscribers until viewModelScope is cancelled.
            store.state.collect { s ->
                if (s.lockScreenEnabled) {
                    MathNotification.update(application, s)
                } else {
                    MathNotification.cancel(application)
                }
            }
        }
    }

    fun updateLevel(sb: Double, bb: Double, stack: Double) = viewModelScope.launch { store.updateLevel(sb, bb, stack) }

    fun updateStack(stack: Double) = viewModelScope.launch { store.updateStack(stack) }

    fun selectPot(pot: Double) = viewModelScope.launch { store.selectPot(pot) }

    fun updateParticipation(value: BlindParticipation) = viewModelScope.launch { store.updateParticipation(value) }

    fun updateOpenSizes(values: List<Double>) = viewModelScope.launch { store.updateOpenSizes(values) }

    fun setLockScreenEnabled(enabled: Boolean) = viewModelScope.launch { store.setLockScreenEnabled(enabled) }
}
