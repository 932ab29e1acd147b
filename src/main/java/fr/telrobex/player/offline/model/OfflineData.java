/*
 * Ties a video id to its Content and an expiry time in milliseconds. All three values are set once
 * in the constructor and afterwards are only read through the getters.
 */
package fr.telrobex.player.offline.model;

import fr.telrobex.player.webservice.model.gio.Content;

public class OfflineData {
    private String videoId;
    private Content content;
    private long expireTimeMs;

    public OfflineData(String videoId, Content pContent, long pExipreTimeMs){
        this.videoId = videoId;
        this.content = pContent;
        this.expireTimeMs = pExipreTimeMs;
    }

    public String getVideoId() {
        return videoId;
    }

    public Content getContent() {
        return content;
    }

    public long getExpireTimeMs() {
        return expireTimeMs;
    }
}
