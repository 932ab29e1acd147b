/*
 * Opens a URL in a Custom Tab with the player's toolbar colour, and falls back to a plain
 * ACTION_VIEW intent if building or launching the tab throws.
 */
package fr.telrobex.player.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.customtabs.CustomTabsIntent
import android.support.v4.content.ContextCompat

import fr.telrobex.player.R

object IntentUtil {

    fun openUrl(context: Context, url: String) {
        try {
            val builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.flat_ftv_custom_tabs_toolbar))
            val intent = builder.build()

            intent.intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            intent.launchUrl(context, Uri.parse(url))
        } catch (e: Exception) {
            // The fallback sits outside the try, so any exception from startActivity here reaches
            // the caller.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }
}
