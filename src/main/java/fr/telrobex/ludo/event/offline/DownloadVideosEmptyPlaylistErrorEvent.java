package fr.telrobex.ludo.event.offline;

/**
 * Event send if there is an error when trying to get playlist
 */
public class DownloadVideosEmptyPlaylistErrorEvent {
}
