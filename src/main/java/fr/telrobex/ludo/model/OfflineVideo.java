package fr.telrobex.ludo.model;

import fr.telrobex.jeunesse.core.model.Video;

/**
 * A video of the offline playlist; it also carries its download progress in percent.
 */
public class OfflineVideo extends Video {

    /**
     * 0 until set. setProgress stores any value as given.
     */
    private int mProgress;

    public OfflineVideo() {
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
