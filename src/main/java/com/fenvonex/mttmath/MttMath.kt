/*
 * Converts chip amounts to big blinds; blinds 1000/2000 give a pot of 1.5.
 */
package com.fenvonex.mttmath

object MttMath {
    fun startingPotBB(smallBlind: Double, bigBlind: Double): Double = (smallBlind + bigBlind) / bigBlind

    fun stackToBB(stack: Double, bigBlind: Double): Double = stack / bigBlind
}
