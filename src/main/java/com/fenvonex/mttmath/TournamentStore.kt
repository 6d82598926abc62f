/*
 * Persists tournament settings in a preferences DataStore and exposes them as a flow of
 * TournamentState. Each read fills every missing key with a fixed default, so observers get a
 * complete state before anything is saved. Update methods check their arguments with require,
 * throwing before any write, then change only their own keys in one edit; the state flow then
 * re-emits.
 */
package com.fenvonex.mttmath

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate yields a single DataStore for the "tournament" file per process, which every
 * TournamentStore built from a context reads and writes.
 */
val Context.dataStore by preferencesDataStore("tournament")

class TournamentStore(private val context: Context) {
  // selectedPot has no default and stays null until selectPot runs; an unknown participation name
  // falls back to BB_DEFENDS instead of throwing.
  val state: Flow<TournamentState> = context.dataStore.data.map { p ->
    TournamentState(
      smallBlind = p[Keys.sb] ?: 3000.0,
      bigBlind = p[Keys.bb] ?: 6000.0,
      stack = p[Keys.stack] ?: 156_000.0,
      selectedPot = p[Keys.selectedPot],
      participation = p[Keys.participation]
        ?.let { runCatching { BlindParticipation.valueOf(it) }.getOrNull() }
        ?: BlindParticipation.BB_DEFENDS,
      openSizes = listOf(
        p[Keys.open1] ?: 2.0,
        p[Keys.open2] ?: 2.5,
        p[Keys.open3] ?: 3.0,
        p[Keys.open4] ?: 3.5,
        p[Keys.open5] ?: 4.0,
      ),
      lockScreenEnabled = p[Keys.lockScreen] ?: true,
    )
  }

  suspend fun updateLevel(smallBlind: Double, bigBlind: Double, stack: Double) {
    // Only bigBlind must be strictly positive: (0, 6000, 156000) passes, (3000, 0, 156000) throws.
    require(smallBlind >= 0 && bigBlind > 0 && stack >= 0)
    // One edit writes all three keys, so readers never see new blinds with an old stack.
    context.dataStore.edit {
      it[Keys.sb] = smallBlind
      it[Keys.bb] = bigBlind
      it[Keys.stack] = stack
    }
  }

  suspend fun updateStack(stack: Double) {
    require(stack >= 0)
    context.dataStore.edit { it[Keys.stack] = stack }
  }

  suspend fun selectPot(pot: Double) {
    require(pot >= 0)
    context.dataStore.edit { it[Keys.selectedPot] = pot }
  }

  suspend fun updateParticipation(value: BlindParticipation) {
    // The enum name is stored and parsed back with valueOf in the state flow.
    context.dataStore.edit { it[Keys.participation] = value.name }
  }

  suspend fun updateOpenSizes(values: List<Double>) {
    // Exactly five positive values are needed, index i going to open(i+1); a list of four throws
    // before any write.
    require(values.size == 5 && values.all { it > 0 })
    context.dataStore.edit {
      it[Keys.open1] = values[0]
      it[Keys.open2] = values[1]
      it[Keys.open3] = values[2]
      it[Keys.open4] = values[3]
      it[Keys.open5] = values[4]
    }
  }

  suspend fun setLockScreenEnabled(enabled: Boolean) {
    context.dataStore.edit { it[Keys.lockScreen] = enabled }
  }

  // These names are the stored identifiers; renaming one makes its saved value read as the
  // default.
  private object Keys {
    val sb = doublePreferencesKey("small_blind")
    val bb = doublePreferencesKey("big_blind")
    val stack = doublePreferencesKey("stack")
    val selectedPot = doublePreferencesKey("selected_pot")
    val participation = stringPreferencesKey("participation")
    val open1 = doublePreferencesKey("open_1")
    val open2 = doublePreferencesKey("open_2")
    val open3 = doublePreferencesKey("open_3")
    val open4 = doublePreferencesKey("open_4")
    val open5 = doublePreferencesKey("open_5")
    val lockScreen = booleanPreferencesKey("lock_screen")
  }
}
