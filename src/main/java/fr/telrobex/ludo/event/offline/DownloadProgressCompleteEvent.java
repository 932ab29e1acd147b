package fr.telrobex.ludo.event.offline;

/**
 * Event send when all videos are downloaded
 */
public class DownloadProgressCompleteEvent {
}
