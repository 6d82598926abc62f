/*
 * Bundles the tournament inputs as an immutable value with defaults, and derives the big-blind
 * figures from MttMath.
 */
package com.fenvonex.mttmath

data class TournamentState(
    val smallBlind: Double = 3_000.0,
    val bigBlind: Double = 6_000.0,
    val stack: Double = 156_000.0,
    val selectedPot: Double? = null,
    val participation: BlindParticipation = BlindParticipation.BB_DEFENDS,
    val openSizes: List<Double> = listOf(2.0, 2.5, 3.0, 3.5, 4.0),
    val lockScreenEnabled: Boolean = true
) {
    /**
     * These are recomputed on each read, so a copy with changed blinds or stack stays consistent.
     */
    val startingPotBB: Double get() = MttMath.startingPotBB(smallBlind, bigBlind)

    val stackBB: Double get() = MttMath.stackToBB(stack, bigBlind)
}
