/*
 * Inflates the trick_mode_overlay layout into itself when built, sets a fixed title text, and
 * keeps the console text view and the exit, export and console-display buttons. Callers get these
 * through the getters. Apart from the title, it sets no text or listeners, so what the buttons and
 * console do is left to whoever fetches them.
 */
package fr.telrobex.player.ui.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.telrobex.player.R;

public class TrickModeLayout extends FrameLayout {

    private static final String LOG_TAG = TrickModeLayout.class.getSimpleName();

    private final TextView mConsoleTextView;
    private final Button mExitButton;
    private final Button mExportButton;
    private final Button mConsoleDisplayButton;

    public TrickModeLayout(Context context) {
        super(context);
        // With this layout passed as root, the inflated views are attached to it and rootView is
        // this layout itself, so the lookups search its new children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.trick_mode_overlay, this);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.trick_mode_title_textview);
        titleTextView.setText("FtvPlayer version 4.8.8\n-------------------------");
        mConsoleTextView = (TextView) rootView.findViewById(R.id.trick_mode_console_textview);
        mExitButton = (Button) rootView.findViewById(R.id.trick_mode_exit_button);
        mExportButton = (Button) rootView.findViewById(R.id.trick_mode_export_button);
        mConsoleDisplayButton = (Button) rootView.findViewById(R.id.trick_mode_console_display_button);
    }

    public TextView getConsoleTextView() {
        return mConsoleTextView;
    }

    public Button getExitButton() {
        return mExitButton;
    }

    public Button getExportButton() {
        return mExportButton;
    }

    public Button getConsoleDisplayButton() {
        return mConsoleDisplayButton;
    }
}
