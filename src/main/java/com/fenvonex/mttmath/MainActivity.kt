/*
 * Shows the tournament state as plain text in a single TextView that fills the screen. While the
 * activity is started, it collects the view model's state and rebuilds the text on each emission,
 * using the same formatter as the notification.
 */
package com.fenvonex.mttmath

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Created through viewModels(), so it lives as long as this activity. It is public so tests
     * can drive it.
     */
    val viewModel: TournamentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        setContentView(text)
        // From API 33 on, posting notifications needs the runtime POST_NOTIFICATIONS grant, so it
        // is requested on each creation.
        if (Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        lifecycleScope.launch {
            // Collection runs only while started. It is cancelled on stop and restarted on the
            // next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect {
                    // Shares content() with the notification, so the screen and the notification
                    // show identical title and text.
                    val (title, body) = MathNotification.content(it)
                    text.text = "$title\n$body"
                }
            }
        }
    }
}
