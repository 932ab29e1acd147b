/*
 * Lists the failures that offline video download, deletion and disk-space checks can report. Each
 * constant pairs a numeric code with a French message for the user, and the codes are grouped by
 * hundreds: 100s for download, 200s for deletion and 300 for available space. The int lookup turns
 * a stored code back into its constant.
 */
package fr.telrobex.player.offline.exception;

public enum FtvOfflineError {
    DownloadUnknowError(100, "Une erreur non identifiée s'est produite lors du téléchargement offline d'une vidéo."),
    DownloadMaxMemoryError(101, "Erreur lors du téléchargement, plus d'espace disque disponible du à la limite max atteinte."),
    DownloadSystemMemoryError(102, "Erreur lors du téléchargement, plus d'espace disque disponible sur le système."),
    DownloadNotAuthorizeError(103, "Erreur lors du téléchargement, les droits ne permettent pas le téléchargement de cette vidéo."),
    DownloadNotFoundError(104, "Erreur lors du téléchargement, l'id vidéo n'a pas été trouvé."),
    DownloadNetworkAccessError(105, "Erreur lors du téléchargement, accès réseau insuffisant."),
    DownloadNetworkRestrictError(106, "Erreur lors du téléchargement, accès réseau restreint (Wifi only)."),
    DownloadInProgressError(107, "Erreur lors du téléchargement, téléchargement identique en cours."),
    DownloadResumeError(108, "Erreur lors du téléchargement, reprise du téléchargement impossible."),
    DeleteUnknowError(200, "Une erreur non identifiée s'est produite lors de la suppression d'une vidéo."),
    DeleteNotFound(201, "Erreur lors de la suppression, vidéo non trouvée."),
    AvailableMemoryError(300, "Espace non suffisant sur le disque pour lancer le téléchargement.");

    public final int code;
    public final String message;

    private FtvOfflineError(int code, String pMessage){
        this.code = code;
        this.message = pMessage;
    }

    /**
     * Overloads the enum's generated valueOf(String) to look up by numeric code. It scans every
     * constant in order and returns the first whose code matches. A code with no constant, such as
     * 999, gives null rather than throwing.
     */
    public static FtvOfflineError valueOf(int errorCode){
        for(FtvOfflineError error : FtvOfflineError.values()){
            if(error.code == errorCode){
                return error;
            }
        }

        return null;
    }
}
