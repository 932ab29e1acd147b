package fr.evdevio.mesure.library.android;

/**
 * Stand-in for the eStat SDK's audience tagger interface (the vendor's class is not available):
 * the type {@link Estat#getAudience(String, String)} returns.
 */
public interface EstatAudienceTagger extends Tagger {
}
