/*
 * Three blind-defense cases, each shown by name in the notification text.
 */
package com.fenvonex.mttmath

enum class BlindParticipation {
    NONE,
    BB_DEFENDS,
    BOTH_DEFEND
}
