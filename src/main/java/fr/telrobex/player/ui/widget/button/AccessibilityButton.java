/*
 * An image button that opens a dialog for choosing subtitle and audio tracks. The player side
 * pushes in the available track codes and the current selections through the onXxxDetected and
 * onXxxSelected callbacks. A click builds the dialog from that state, with one spinner per kind of
 * track that has a real choice. Each spinner's listener forwards a new choice to the controller
 * passed to setPlayerController, but only when it differs from the current selection.
 * refreshVisibility hides the button when the display is too small or there is nothing to choose.
 */
package fr.telrobex.player.ui.widget.button;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import fr.telrobex.player.R;
import fr.telrobex.player.core.control.FtvPlayerController;
import fr.telrobex.player.ui.display.DisplaySize;
import fr.telrobex.player.util.ContextUtil;
import fr.telrobex.player.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityButton extends AppCompatImageButton {

    /**
     * Smallest display size at which refreshVisibility will show the button.
     */
    public static final DisplaySize DISPLAY_MIN_SIZE = DisplaySize.Medium;

    /**
     * Stays null until setPlayerController is called, and both spinner listeners do nothing while
     * it is null.
     */
    private FtvPlayerController mFtvPlayerController;

    /**
     * Dialog from the most recent showSettingsDialog call, which closeSettingsDialog dismisses.
     */
    private AlertDialog mSettingDialog;

    /**
     * Set to empty arrays in init and replaced by the detected callbacks; a null selected code
     * means no track is chosen.
     */
    private String[] mSubtitlesTrackCodesEnabled;
    private String[] mAudioTrackCodesEnabled;
    private String mSubtitlesTrackCodeSelected;
    private String mAudioTrackCodeSelected;

    /**
     * Maps a subtitle spinner position to a track code. Position 0 is the "none" entry and gives
     * null, which turns subtitles off. With codes {"fr", "en"}, position 2 gives "en". A position
     * past the array also gives null.
     */
    private final AdapterView.OnItemSelectedListener mSubtitleOnItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (mFtvPlayerController == null) {
                        return;
                    }
                    // no subtitle option is if position == 0, so subtitle code will be null
                    String subtitleCode = null;
                    if (position > 0 && mSubtitlesTrackCodesEnabled != null
                            && position - 1 < mSubtitlesTrackCodesEnabled.length) {
                        // the first entry of the spinner is "no subtitle" so we have to take position - 1
                        subtitleCode = mSubtitlesTrackCodesEnabled[position - 1];
                    }
                    // The controller is not called again for the track that is already active, so
                    // reporting the current entry has no effect.
                    if (subtitleCode == null && mSubtitlesTrackCodeSelected == null) {
                        return;
                    } else if (subtitleCode != null && subtitleCode.equals(mSubtitlesTrackCodeSelected)) {
                        return;
                    }
                    mFtvPlayerController.selectSubtitlesTrack(subtitleCode);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //Do nothing
                }
            };

    /**
     * The audio spinner has no "none" entry, so the position indexes the code array directly, with
     * no offset.
     */
    private final AdapterView.OnItemSelectedListener mAudioOnItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (mFtvPlayerController == null) {
                        return;
                    }
                    // Positions beyond the array are ignored rather than mapped to null.
                    if (position < mAudioTrackCodesEnabled.length) {
                        String audioCode = mAudioTrackCodesEnabled[position];
                        if (audioCode == null && mAudioTrackCodeSelected == null) {
                            return;
                        } else if (audioCode != null && audioCode.equals(mAudioTrackCodeSelected)) {
                            return;
                        }
                        mFtvPlayerController.selectAudioTrack(audioCode);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //Do nothing
                }
            };

    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showSettingsDialog();
        }
    };

    /**
     * Must be called before spinner choices can reach the player; until then they are dropped.
     */
    public void setPlayerController(FtvPlayerController ftvPlayerController) {
        mFtvPlayerController = ftvPlayerController;
    }

    public AccessibilityButton(Context context) {
        super(context);
        init();
    }

    public AccessibilityButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AccessibilityButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Empty arrays make refreshVisibility and showSettingsDialog see zero tracks before any
     * detection callback has run.
     */
    private void init() {
        setOnClickListener(mOnClickListener);
        mSubtitlesTrackCodesEnabled = new String[0];
        mAudioTrackCodesEnabled = new String[0];
    }

    /**
     * Only stores the list; it takes effect at the next refreshVisibility call or the next time
     * the dialog opens.
     */
    public void onSubtitlesTrackDetected(String[] subtitlesNameEnabled) {
        mSubtitlesTrackCodesEnabled = subtitlesNameEnabled;
    }

    public void onSubtitlesTrackSelected(String subtitlesCode) {
        mSubtitlesTrackCodeSelected = subtitlesCode;
    }

    public void onAudioTrackDetected(String[] mAudioTrackCodesEnabled) {
        this.mAudioTrackCodesEnabled = mAudioTrackCodesEnabled;
    }

    public void onAudioTrackSelected(String audioCodeSelected) {
        mAudioTrackCodeSelected = audioCodeSelected;
    }

    /**
     * The button needs the minimum display size plus at least one subtitle track or at least two
     * audio tracks. For example, on a Medium display with no subtitles and audio {"fra"}, it is
     * GONE, because a single audio track offers no choice; audio {"fra", "eng"} makes it VISIBLE.
     */
    public void refreshVisibility(DisplaySize displaySize) {
        if (displaySize.isAtLeast(DISPLAY_MIN_SIZE)
                && ((mSubtitlesTrackCodesEnabled != null && mSubtitlesTrackCodesEnabled.length > 0)
                || (mAudioTrackCodesEnabled != null && mAudioTrackCodesEnabled.length > 1))) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Builds the labels and the preselected indexes from the current state, inflates the layout,
     * and shows only the sections that offer a choice. Selections take effect at once through the
     * listeners, not when OK is pressed.
     */
    private void showSettingsDialog() {
        int subtitleItemSelected = 0;
        int audioCodeDefined = 0;
        List<String> availableSubtitleForDisplay = new ArrayList<>();
        availableSubtitleForDisplay.add(getResources().getString(R.string.flat_ftv_subtitle_dialog_none_text));
        if (mSubtitlesTrackCodesEnabled != null) {
            for (int i = 0; i < mSubtitlesTrackCodesEnabled.length; i++) {
                // The code "fr", in any case, is shown with the accessibility label; every other
                // code is shown as its raw string.
                if ("fr".equalsIgnoreCase(mSubtitlesTrackCodesEnabled[i])) {
                    availableSubtitleForDisplay.add(getResources().getString(R.string.flat_ftv_subtitle_dialog_accessibilite_text));
                } else {
                    availableSubtitleForDisplay.add(mSubtitlesTrackCodesEnabled[i]);
                }
                if (mSubtitlesTrackCodesEnabled[i].equals(mSubtitlesTrackCodeSelected)) {
                    // the first entry of the subtitles spinner is the "no subtitle" option, so shift by one
                    subtitleItemSelected = i + 1;
                }
            }
        }
        // Preselects the first audio code that matches the current selection, or index 0 when none
        // matches.
        for (int i = 0; i < mAudioTrackCodesEnabled.length; i++) {

            if (mAudioTrackCodesEnabled[i].equals(mAudioTrackCodeSelected)) {
                audioCodeDefined = i;
                break;
            }
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.AccessibilityDialogStyle)
                .setTitle(R.string.flat_ftv_accessibility_dialog_title_text)
                .setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both sections start out hidden in the layout and are made visible below only when they
        // have entries.
        View view = inflater.inflate(R.layout.dialog_accessibility_settings, null);

        // A size above 1 means there is at least one real track besides the "none" label.
        if (availableSubtitleForDisplay.size() > 1) { // there is subtitle to choose from
            view.findViewById(R.id.accessibility_settings_subtitle_layout).setVisibility(View.VISIBLE);
            Spinner subtitlesSpinner = (Spinner) view.findViewById(R.id.accessibility_settings_subtitle_spinner);
            ArrayAdapter<String> subtitleDialogSpinnerAdapter = new ArrayAdapter<>(getContext(),
                    R.layout.dialog_accessibility_settings_spinner_item, availableSubtitleForDisplay);
            subtitlesSpinner.setAdapter(subtitleDialogSpinnerAdapter);
            subtitlesSpinner.setSelection(subtitleItemSelected, false);
            subtitlesSpinner.setOnItemSelectedListener(mSubtitleOnItemSelectedListener);

            // The extra button opens the system captioning settings, an action available from
            // KitKat on. It does nothing if no Activity can be resolved from the context.
            if (DeviceUtil.hasKitkat()) {
                builder.setNeutralButton(R.string.flat_ftv_accessibility_dialog_settings_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Activity activity = ContextUtil.getActivity(getContext());
                                if (activity != null) {
                                    activity.startActivityForResult(new Intent(Settings.ACTION_CAPTIONING_SETTINGS), 0);
                                }
                            }
                        });
            }
        }

        // One audio track is not a choice, so this section needs at least two. Its spinner shows
        // the raw codes.
        if (mAudioTrackCodesEnabled.length > 1) { // there is audio track
            view.findViewById(R.id.accessibility_settings_audio_layout).setVisibility(View.VISIBLE);
            Spinner audioSpinner = (Spinner) view.findViewById(R.id.accessibility_settings_audio_spinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    R.layout.dialog_accessibility_settings_spinner_item, mAudioTrackCodesEnabled);
            audioSpinner.setAdapter(adapter);
            audioSpinner.setSelection(audioCodeDefined, false);
            audioSpinner.setOnItemSelectedListener(mAudioOnItemSelectedListener);
        }

        // OK only dismisses the dialog. Because the dialog is cancelable, back or an outside tap
        // also closes it.
        builder.setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeSettingsDialog();
                    }
                });

        mSettingDialog = builder.show();
    }

    private void closeSettingsDialog() {
        mSettingDialog.dismiss();
    }
}
