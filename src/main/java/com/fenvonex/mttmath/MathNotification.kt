/*
 * Turns a TournamentState into a title and text, and shows it as one ongoing, low-importance
 * notification. content() is the single formatter, also used for the on-screen text. update()
 * builds and posts the notification from it, and cancel() removes the notification with the same
 * fixed ID.
 */
package com.fenvonex.mttmath

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object MathNotification {
    /**
     * A fixed ID makes each update replace the earlier notification and lets cancel remove it.
     */
    private const val ID = 1

    /** Title and text, also shown by MainActivity. */
    fun content(s: TournamentState) = "Stack ${s.stackBB} BB" to
        "Pot ${s.startingPotBB} BB · ${s.participation} · Opens ${s.openSizes.joinToString(" ")}" +
        (s.selectedPot?.let { " · Selected pot $it" } ?: "")

    fun update(context: Context, state: TournamentState) {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Creating an existing channel only updates it, so this can run on every update. The
        // channel has to exist before notify on API 26 and later.
        manager.createNotificationChannel(NotificationChannel("mtt_math", "MTT Math", NotificationManager.IMPORTANCE_LOW))
        val (title, text) = content(state)
        // Ongoing keeps the user from swiping it away. Public visibility lets the full text show
        // on the lock screen.
        manager.notify(ID, Notification.Builder(context, "mtt_math")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(text)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .build())
    }

    /**
     * Removes only the notification posted by update. The channel stays registered.
     */
    fun cancel(context: Context) = context.getSystemService(NotificationManager::class.java)!!.cancel(ID)
}
