package fr.telrobex.player.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Validity manager for URL in order to check if we have internet or media data
 */
public class UrlValider {

    /**
     * Get response code from a HTTP request.
     *
     * @param _urlString      The url using HTTP.
     * @param _method         The HTTP method to use.
     * @return The valid response code if available, can be error one.
     */
    public int getResponseCode(String _urlString, String _method, int _timeoutConnect) throws Exception {

        HttpURLConnection connection = null;
        int responseCode;
        try {
            // Create connection
            URL url = new URL(_urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(_method);
            // The same timeout bounds both connecting and reading the response.
            connection.setConnectTimeout(_timeoutConnect);
            connection.setReadTimeout(_timeoutConnect);
            connection.connect();

            // Any code is returned, redirects and errors included; only I/O failures throw.
            responseCode = connection.getResponseCode();
        } catch (Exception _e) {
            // Every failure is rewrapped with the URL so callers see which address failed.
            throw new Exception("Error when getting response code on url: " + _urlString, _e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return responseCode;
    }
}
