package fr.telrobex.player.offline.server.lib;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.util.Map;

/**
 * WebServerPlugin interface.
 *
 * Provide file serving functionality.
 */
public interface WebServerPlugin {

    /**
     *
     * @param uri URI without parameters, for example "/index.cgi"
     * @param rootDir Root directory to use for serving files.
     * @return true if plugin want to serve this uri in serveFile.
     */
    boolean canServeUri(String uri, File rootDir);

    /**
     * Plugin initialization
     */
    void initialize(Map<String, String> args);

    /**
     * Serves file from URI.
     *
     * @param uri            URI without parameters, for example "/index.cgi"
     * @param headers        Headers for the HTTP request.
     * @param session        The HTTP session
     * @param file           Serve this file
     * @param mimeType       Declared MIME type
     * @return HTTP response, see class Response for details
     */
    NanoHTTPD.Response serveFile(String uri, Map<String, String> headers, NanoHTTPD.IHTTPSession session, File file, String mimeType);
}
