package fr.evdevio.mesure.library.android.tagging;

import fr.evdevio.mesure.library.android.EstatAudienceTagger;

/**
 * Stand-in for the eStat SDK's audience tagger (the vendor's class is not available): a tagger
 * for a client serial and a site key, as cached by {@link fr.evdevio.mesure.library.android.Estat#getAudience(String, String)}.
 */
public class AudienceTaggerImpl extends AbstractTagger implements EstatAudienceTagger {

    private final String site;

    public AudienceTaggerImpl(String client, String site) {
        super(client);
        this.site = site;
    }
}
