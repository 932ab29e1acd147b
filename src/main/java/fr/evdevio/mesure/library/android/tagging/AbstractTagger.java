/*
 * Holds the identity and the free-form tagging fields shared by concrete taggers. The constructor
 * takes an id from LibraryInitializer and records whether the serial is usable in the protected
 * valid flag, which subclasses read and may also clear. The remaining fields are plain values with
 * no checks. They stay null until their setter is called.
 */
package fr.evdevio.mesure.library.android.tagging;

import fr.evdevio.mesure.library.android.Tagger;
import fr.evdevio.mesure.library.android.internal.LibraryInitializer;
import fr.evdevio.mesure.library.android.internal.log.LogSettings;

/**
 * Base {@link Tagger} holding the tag id, the serial and the common tagging fields.
 */
public abstract class AbstractTagger implements Tagger {

    /**
     * Starts true and is cleared when the serial is null or empty; subclasses may clear it for
     * their own checks, and nothing shown sets it back to true, so an invalid tagger stays invalid
     * for its whole life.
     */
    protected boolean valid = true;
    private String mediaChannel;
    private String mediaContentId;
    /**
     * Assigned once in the constructor and has no setter, so a tagger keeps the same id for its
     * lifetime.
     */
    private int tagId;
    private String mediaDiffMode;
    private String netMeasurement;
    /**
     * The eleven level fields are stored exactly as given, including null or empty strings; no
     * setter checks its argument.
     */
    private String newLevel1;
    private String newLevel2;
    private String newLevel3;
    private String newLevel4;
    private String newLevel5;
    private String newLevel6;
    private String newLevel7;
    private String newLevel8;
    private String newLevel9;
    private String newLevel10;
    private String newLevel11;
    /**
     * Kept even when rejected, so getSerial can return null or an empty string for an invalid
     * tagger.
     */
    private String serial;

    /**
     * Creates a new {@code AbstractTagger}
     *
     * @param serial the tagger serial. If {@code serial} is null or empty, the tagger is marked invalid.
     */
    public AbstractTagger(String serial) {
        // The id is drawn before the serial is checked, so a tagger rejected for a bad serial
        // still consumes an id from LibraryInitializer.
        tagId = LibraryInitializer.nextTagId();

        if (serial == null || serial.isEmpty()) {
            String msg = "ERROR : serial cannot be null or empty !";
            LogSettings.error(msg);
            // The same message goes to both the error and the info log level.
            LogSettings.info(msg);
            this.valid = false;
        }
        // Stored after the check, whatever the outcome, so the rejected value stays readable.
        this.serial = serial;
    }

    public int getId() {
        return tagId;
    }

    public String getMediaChannel() {
        return mediaChannel;
    }

    public String getMediaContentId() {
        return mediaContentId;
    }

    public String getMediaDiffMode() {
        return mediaDiffMode;
    }

    public String getNetMeasurement() {
        return netMeasurement;
    }

    public String getNewLevel1() {
        return newLevel1;
    }

    public String getNewLevel10() {
        return newLevel10;
    }

    public String getNewLevel11() {
        return newLevel11;
    }

    public String getNewLevel2() {
        return newLevel2;
    }

    public String getNewLevel3() {
        return newLevel3;
    }

    public String getNewLevel4() {
        return newLevel4;
    }

    public String getNewLevel5() {
        return newLevel5;
    }

    public String getNewLevel6() {
        return newLevel6;
    }

    public String getNewLevel7() {
        return newLevel7;
    }

    public String getNewLevel8() {
        return newLevel8;
    }

    public String getNewLevel9() {
        return newLevel9;
    }

    public String getSerial() {
        return serial;
    }

    public void setMediaChannel(String mediaChannel) {
        this.mediaChannel = mediaChannel;
    }

    public void setMediaContentId(String mediaContentId) {
        this.mediaContentId = mediaContentId;
    }

    public void setMediaDiffMode(String mediaDiffMode) {
        this.mediaDiffMode = mediaDiffMode;
    }

    public void setNetMeasurement(String netMeasurement) {
        this.netMeasurement = netMeasurement;
    }

    public void setNewLevel1(String medialevel1) {
        this.newLevel1 = medialevel1;
    }

    public void setNewLevel10(String medialevel10) {
        this.newLevel10 = medialevel10;
    }

    public void setNewLevel11(String medialevel11) {
        this.newLevel11 = medialevel11;
    }

    public void setNewLevel2(String medialevel2) {
        this.newLevel2 = medialevel2;
    }

    public void setNewLevel3(String medialevel3) {
        this.newLevel3 = medialevel3;
    }

    public void setNewLevel4(String medialevel4) {
        this.newLevel4 = medialevel4;
    }

    public void setNewLevel5(String medialevel5) {
        this.newLevel5 = medialevel5;
    }

    public void setNewLevel6(String medialevel6) {
        this.newLevel6 = medialevel6;
    }

    public void setNewLevel7(String medialevel7) {
        this.newLevel7 = medialevel7;
    }

    public void setNewLevel8(String medialevel8) {
        this.newLevel8 = medialevel8;
    }

    public void setNewLevel9(String medialevel9) {
        this.newLevel9 = medialevel9;
    }
}
