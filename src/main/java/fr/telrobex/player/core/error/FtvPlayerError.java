/*
 * Lists player errors, each constant holding a numeric code, a user-facing French message, a
 * details prefix for logs and a flag for whether a retry is offered. The codes are grouped by
 * range. The 1000s cover getInfosOeuvre calls and the 2000s cover picking a video from the Gio
 * data. The 3000s cover stream access and playback, the 4000s remote source failures, 5000 the
 * unidentified case, the 6000s device network access and 9000 internal errors. Messages come from
 * the private Constant holder so several errors share one text, and some contain %s placeholders a
 * caller must format. Most details strings end in " : " ready for a suffix, and the enum defines
 * no lookup by code.
 */
package fr.telrobex.player.core.error;

/**
 * Player errors: code, message shown to the user, details for logging and whether a retry is offered.
 */
public enum FtvPlayerError {
	/*
	****************************************************************************************************************************************************************************************
	*																																																 *
	*	UI / FUNCTIONAL    				UI / FUNCTIONAL    				UI / FUNCTIONAL    				UI / FUNCTIONAL    				UI / FUNCTIONAL    										   *
	*																																																 *
	*****************************************************************************************************************************************************************************************
	*/
	/**
	 * Erreur non identifiée.
	 */
	UnknowError(5000, Constant.MSG_ERROR_CANT_PLAY, "Erreur non identifiée.", true),


	/*
	****************************************************************************************************************************************************************************************
	*																																																 *
	*	UI / TECHNICAL    				UI / TECHNICAL    				UI / TECHNICAL    				UI / TECHNICAL    				UI / TECHNICAL    										   *
	*																																																 *
	*****************************************************************************************************************************************************************************************
	*/

	FtvPlayerInternalError(9000, Constant.MSG_ERROR, "Erreur interne Android FtvPlayer.", true),





	/*
	****************************************************************************************************************************************************************************************
	*																																																 *
	*	Network Architecture / TELROBEX    Network Architecture / TELROBEX    Network Architecture / TELROBEX    Network Architecture / TELROBEX    Network Architecture / TELROBEX	   *
	*																																																 *
	*****************************************************************************************************************************************************************************************
	*/
	GioUnknowError(1000, Constant.MSG_ERROR_CANT_PLAY, "Erreur getInfosOeuvre indéterminée.", true),
	/**
	 * Within this group a timeout, a 4xx or 5xx without a message, and a parse failure allow a
	 * retry; a missing catalogue parameter, a 4xx carrying a message and an empty videos field do
	 * not.
	 */
	GioUnknowCatalogError(1001, Constant.MSG_ERROR_CANT_PLAY, "Paramètre catalogue obligatoire non fourni.", false),
	GioTimeoutError(1002, Constant.MSG_ERROR_FTV, "getInfosOeuvre en timeout.", true),
	/**
	 * The details end with " : " so the returned message can be appended, while the user sees the
	 * generic cannot-play text.
	 */
	GioReturnErrorWithMessage(1003, Constant.MSG_ERROR_CANT_PLAY, "Erreur 4xx avec message sur l'appel du getInfosOeuvre : ", false),
	GioReturn4xxError(1004, Constant.MSG_ERROR_FTV, "Erreur 4xx sur l'appel du getInfosOeuvre.", true),
	GioReturn5xxError(1005, Constant.MSG_ERROR_FTV, "Erreur 5xx sur l'appel du getInfosOeuvre.", true),
	GioParseError(1006, Constant.MSG_ERROR_FTV, "Traitement du getInfosOeuvre impossible.", true),
	GioVideoEmptyError(1007, Constant.MSG_ERROR_VIDEO_NOT_AVAILABLE_ANYMORE, "Aucune vidéo associée, champ videos du gIO vide.", false),

	/**
	 * Code 2001 is not assigned, and the range continues at 2002.
	 */
	GioSelectUnknowError(2000, Constant.MSG_ERROR_VIDEO_UNAVAILABLE, "Erreur plages l'extraction d'une vidéo valide depuis les données du Gio.", true),
	GioSelectEmptyError(2002, Constant.MSG_ERROR_VIDEO_NOT_AVAILABLE_ANYMORE, "Aucune vidéo associée, vidéo sans plage d'ouverture.", false),
	GioSelectFormatNotCompatibleError(2003, Constant.MSG_ERROR_NO_FORMAT_COMPATIBLE, "Aucun format video compatible.", false),
	/**
	 * Both not-yet errors use messages with a single %s for the time left before availability, and
	 * both allow a retry.
	 */
	GioSelectLiveNotYetAvailableError(2004, Constant.MSG_ERROR_LIVE_NOT_YET, "", true),
	GioSelectReplayNotYetAvailableError(2005, Constant.MSG_ERROR_REPLAY_NOT_YET, "", true),
	/**
	 * The ended live and ended replay errors share DETAIL_ERROR_ENDED and never offer a retry.
	 */
	GioSelectLiveNoMoreAvailableError(2006, Constant.MSG_ERROR_LIVE_ENDED, Constant.DETAIL_ERROR_ENDED, false),
	GioSelectReplayNoMoreAvailableError(2007, Constant.MSG_ERROR_VIDEO_NOT_AVAILABLE_ANYMORE, Constant.DETAIL_ERROR_ENDED, false),
	/**
	 * MSG_ERROR_GEO_NOT_YET has two %s placeholders, position then delay, while 2009 uses
	 * MSG_ERROR_GEO with only the position; passing too few arguments to String.format throws
	 * MissingFormatArgumentException.
	 */
	GioSelectGeoBlockNotYetAvailableError(2008, Constant.MSG_ERROR_GEO_NOT_YET, "Prochaine plage d'ouverture : ", true),
	GioSelectGeoBlockError(2009, Constant.MSG_ERROR_GEO, "Pas de plage d'ouverture : ", true),

	/**
	 * Reuses the no-compatible-format message, so the user sees the same text as for 2003, while
	 * the code and details single out a DRM renderer problem.
	 */
	GioSelectDrmError(2010, Constant.MSG_ERROR_NO_FORMAT_COMPATIBLE, "Pas de renderer pour flux avec drm : ", false),


	/*
	****************************************************************************************************************************************************************************************
	*																																																 *
	*	Network Architecture / TELROBEX Player errors    Network Architecture / TELROBEX Player errors    Network Architecture / TELROBEX Player errors    Network Architecture / TELROBEX Player errors    Network Architecture / TELROBEX Player errors						   *
	*																																																 *
	*****************************************************************************************************************************************************************************************
	*/
	VideoUnknowError(3000, Constant.MSG_ERROR_PLAYER, Constant.DETAIL_ERROR_PLAYER, true),

	/**
	 * Codes 3002 to 3004 each match a 403 by its X-ErrorType header value (token, pv, geo), and
	 * 3004 reuses the geo message, whose %s still needs the position.
	 */
	VideoPathMalformedError(3001, Constant.MSG_ERROR_CANT_PLAY, "Url video mal formatée : ", true),
	VideoSecurityTokenError(3002, Constant.MSG_ERROR_PLAYER, "Erreur 403 'X-ErrorType:token' : ", true),
	VideoSecurityPlayerVerifError(3003, Constant.MSG_ERROR_PLAYER, "Erreur 403 'X-ErrorType:pv' : ", true),
	VideoSecurityGeoError(3004, Constant.MSG_ERROR_GEO, "Erreur 403 'X-ErrorType:geo' : ", true),

	VideoAccessPath4xxError(3005, Constant.MSG_ERROR_PLAYER, "Access video path error 4xx : ", true),
	VideoAccessPath5xxError(3006, Constant.MSG_ERROR_PLAYER, "Access video path error 5xx : ", true),
	VideoAccessTimeoutError(3007, Constant.MSG_ERROR_FTV, "Access video timeout error : ", true),

	/**
	 * Code 3012 is skipped, and 3010 and 3011 are the only errors in the 3000 range without a
	 * retry.
	 */
	VideoFormatUnsupportedError(3008, Constant.MSG_ERROR_VIDEO_INCOMPATIBLE, "Player format unsupported error : ", true),
	VideoNativePlayerError(3009, Constant.MSG_ERROR_PLAYER, "Native player unknow error : ", true),
	VideoLocalAccessFailedError(3010, Constant.MSG_ERROR_PLAYER, "Local file access failed : ", false),
	VideoOfflineExpiredError(3011, Constant.MSG_ERROR_OFFLINE_RIGHTS, "Offline content expired : ", false),
	VideoNativePlayerPrepareError(3013, Constant.MSG_ERROR_PLAYER, "Native player prepare error : ", true),

	/**
	 * The ExoPlayer errors start at 3030; 3030 has the same message and details as 3000.
	 */
	VideoExoPlayerError(3030, Constant.MSG_ERROR_PLAYER, Constant.DETAIL_ERROR_PLAYER, true),
	VideoExoPlayerInternalTrackRendererError(3031, Constant.MSG_ERROR_PLAYER, "Player Internal track renderer error, extractor couldnt read the stream : ", true),


	/*
	****************************************************************************************************************************************************************************************
	*																																																 *
	*	Network Architecture / REMOTE Source errors    Network Architecture / REMOTE Source errors    			                                     	 					   *
	*																																																 *
	*****************************************************************************************************************************************************************************************
	*/
	PlayingUnknowError(4000, Constant.MSG_ERROR, "Playing error : ", true),
	/**
	 * Every error in the 4000 range offers a retry, and only the timeout uses the poor-connection
	 * message instead of the generic one.
	 */
	Playing500Error(4001, Constant.MSG_ERROR, "Playing error 500 : ", true),
	Playing403Error(4002, Constant.MSG_ERROR, "Playing error 403 : ", true),
	Playing404Error(4003, Constant.MSG_ERROR, "Playing error 404 : ", true),
	PlayingTimeoutError(4004, Constant.MSG_NETWORK_POOR, "Playing error timeout : ", true),



	/*
	****************************************************************************************************************************************************************************************
	*																																																 *
	*	Network Device errors    Network Device errors    Network Device errors    Network Device errors    Network Device errors    Network Device errors    Network Device errors    			*
	*																																																 *
	*****************************************************************************************************************************************************************************************
	*/

	NetworkAccessError(6000, Constant.MSG_NETWORK_UNAVAILABLE, "Network access error : ", true),
	/**
	 * All errors in the 6000 range allow a retry, and an unresolved access is reported as a poor
	 * connection rather than an unavailable network.
	 */
	NetworkAccessPrivateError(6001, Constant.MSG_NETWORK_UNAVAILABLE, "Network access private error : ", true),
	NetworkAccessRedirectError(6002, Constant.MSG_NETWORK_UNAVAILABLE, "Network access redirect error : ", true),
	NetworkAccessUnresolveError(6003, Constant.MSG_NETWORK_POOR, "Network access unresolved error : ", true),
	/**
	 * The lone semicolon ends the constant list so fields and the constructor can follow; the
	 * trailing comma before it is legal.
	 */
	;



	/**
	 * Unique across the listed constants and grouped by thousands according to where the failure
	 * arises.
	 */
	public final int code;
	/**
	 * May contain %s placeholders, which must be formatted before the text is shown.
	 */
	public final String message;
	/**
	 * Most values end in " : " so specific context can be appended for logging.
	 */
	public final String details;
	/**
	 * Set per constant, not derived from the range: for example 2000 allows a retry while 2002 in
	 * the same range does not.
	 */
	public final boolean retry;

	/**
	 * Enum constructors are implicitly private, so these four values are fixed for each constant
	 * when the enum is loaded, and the public final fields expose them.
	 */
	FtvPlayerError(int code, String message, String details, boolean retry) {
		this.code = code;
		this.message = message;
		this.details = details;
		this.retry = retry;
	}


	/**
	 * Naming these strings as Constant.X avoids the illegal forward reference that simple names of
	 * enum static fields declared after the constants would cause; as compile-time constants they
	 * are allowed as static members of this inner class.
	 */
	private class Constant {
		private static final String MSG_ERROR = "Une erreur est survenue.";
		private static final String MSG_ERROR_FTV = "Les services de France Télévisions sont temporairement indisponibles.";
		private static final String MSG_ERROR_CANT_PLAY = "Impossible de lire cette vidéo.";
		/**
		 * One %s placeholder, filled with the geographic position.
		 */
		private static final String MSG_ERROR_GEO = "Pour des raisons de droits concédés à France Télévisions, cette vidéo n'est pas disponible depuis votre position géographique (%s).";
		/**
		 * Two %s placeholders: the position first, then the delay before the next availability.
		 */
		private static final String MSG_ERROR_GEO_NOT_YET = "Pour des raisons de droits, cette vidéo n'est pas disponible depuis votre position géographique (%s). Prochaine vidéo disponible dans %s.";
		private static final String MSG_ERROR_VIDEO_NOT_AVAILABLE_ANYMORE = "Cette vidéo n'est plus disponible.";
		/**
		 * This message and the next each take a single %s for the remaining delay.
		 */
		private static final String MSG_ERROR_LIVE_NOT_YET = "Ce direct sera disponible dans %s.";
		private static final String MSG_ERROR_REPLAY_NOT_YET = "Cette vidéo sera disponible dans %s.";
		private static final String MSG_ERROR_LIVE_ENDED = "Ce direct est terminé.";
		private static final String MSG_ERROR_PLAYER = "Erreur de lecture vidéo.";
		private static final String MSG_ERROR_VIDEO_UNAVAILABLE = "Vidéo indisponible.";
		private static final String MSG_ERROR_NO_FORMAT_COMPATIBLE = "Aucun format vidéo compatible avec votre appareil.";
		private static final String MSG_ERROR_VIDEO_INCOMPATIBLE = "Vidéo non compatible avec votre appareil.";
		private static final String MSG_NETWORK_UNAVAILABLE = "Accès réseau indisponible.";
		private static final String MSG_NETWORK_POOR = "Connexion réseau insuffisante.";
		private static final String MSG_ERROR_OFFLINE_RIGHTS = "Les droits de lecture hors connexion de cette vidéo ont expirés.";
		/**
		 * Meant to be followed by the end time of the last window, in GMT, as the text states.
		 */
		private static final String DETAIL_ERROR_ENDED = "Dernière plage d'ouverture terminée (en heure GMT) : ";
		/**
		 * Used as the details prefix by both 3000 and 3030.
		 */
		private static final String DETAIL_ERROR_PLAYER = "Player error : ";

	}
}
