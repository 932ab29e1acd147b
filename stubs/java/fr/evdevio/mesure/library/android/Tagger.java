package fr.evdevio.mesure.library.android;

/**
 * Stand-in for the eStat SDK's Tagger interface (the vendor's class is not available): the
 * members common to the taggers, as implemented by {@link fr.evdevio.mesure.library.android.tagging.AbstractTagger}.
 */
public interface Tagger {

    int getId();

    String getSerial();

    String getMediaChannel();

    void setMediaChannel(String mediaChannel);

    String getMediaContentId();

    void setMediaContentId(String mediaContentId);

    String getMediaDiffMode();

    void setMediaDiffMode(String mediaDiffMode);

    String getNetMeasurement();

    String getNewLevel1();

    String getNewLevel2();

    String getNewLevel3();

    String getNewLevel4();

    String getNewLevel5();

    String getNewLevel6();

    String getNewLevel7();

    String getNewLevel8();

    String getNewLevel9();

    String getNewLevel10();

    String getNewLevel11();

    void setNewLevel1(String level);

    void setNewLevel2(String level);

    void setNewLevel3(String level);

    void setNewLevel4(String level);

    void setNewLevel5(String level);

    void setNewLevel6(String level);

    void setNewLevel7(String level);

    void setNewLevel8(String level);

    void setNewLevel9(String level);
}
