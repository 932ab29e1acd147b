package fr.telrobex.player.webservice.model.token;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the token service: the tokenized url, null when the JSON has none.
 */
public class Token {

    /**
     * The key is bound here, so the field can be renamed without changing the JSON key.
     */
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
