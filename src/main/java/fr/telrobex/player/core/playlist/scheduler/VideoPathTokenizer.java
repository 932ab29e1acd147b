/*
 * Replaces a playlist item's video path with one tokenized through the live token web service and
 * then broadcasts the change, but only when the item reports that it needs a token.
 */
package fr.telrobex.player.core.playlist.scheduler;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.webservice.service.token.TokenLiveHelper;
import fr.telrobex.player.webservice.service.token.TokenLiveUnifiedWebService;

/**
 * VideoPathTokenizer
 * this class contain methods to tokenize Video Path.
 */

public class VideoPathTokenizer {

    /////////////////////////////////////////////////
    //////    FIELDS                             ////
    /////////////////////////////////////////////////
    private final FtvPlayerBroadcaster mBroadcaster;
    private final TokenLiveUnifiedWebService mTokenizerService;


    /////////////////////////////////////////////////
    //////    CONSTRUCTOR                        ////
    /////////////////////////////////////////////////
    public VideoPathTokenizer(final FtvPlayerBroadcaster broadcaster,
                              final TokenLiveUnifiedWebService tokenizerService) {
        mBroadcaster = broadcaster;
        mTokenizerService = tokenizerService;
    }


    /////////////////////////////////////////////////
    //////    PUBLIC METHODS                     ////
    /////////////////////////////////////////////////
    public void tokenize(PlaylistItem item) throws FtvPlayerException {
        //Need to tokenize url?
        if (item.needToken()) {
            // The new path is built from the video's URL, not its current path. If the token
            // service throws, the path is left unchanged, nothing is broadcast and the exception
            // propagates to the caller.
            item.getVideo().setVideoPath(TokenLiveHelper.tokenizeVideoPath(mTokenizerService,
                    item.getVideo().getUrl()));
            mBroadcaster.sendSchedulerUrlTokenized(item.ftvVideo);
        }
    }


}
