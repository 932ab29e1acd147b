package fr.telrobex.player.core.video;

import fr.telrobex.player.config.FtvPlayerConfiguration;

/**
 * Each weight ranks a format for one renderer family, higher preferred, and -1 means unsupported.
 */
public enum VideoFormat {
	dash("dash", "DASH streaming format", -1, 9),
	hlsv5("hlsv5", "HLS streaming format v5", -1, 8),
	hls_v5("hls_v5_os", "HLS streaming format v5", -1, 8),
	hls_v1("hls_v1_os", "HLS streaming format v1", 9, 6),
	hls("hls", "HLS streaming format v1", 8, 5),
	m3u8("m3u8-download", "HLS streaming format v1 (m3u8-download)", 7, 4),
	hds_os("hds_os", "HDS streaming format", -1, -1),
	hds_akamai("hds_akamai", "HDS streaming format", -1, -1),
	mp4("mp4", "mp4 format", 3, 3),
	mp4_dp("mp4-dp", "mp4 format (dp)", 2, 2),
	mp4_dp900("mp4-dp-900kbps", "mp4 format (dp 900kbps)", 1, 1),
	unidentified("", "Unidentified format", -1, -1);

	public final String code;
	public final String desc;
	public final int weightNativeRenderer;
	public final int weightExoRenderer;

	VideoFormat(String code, String desc, int weightNativeRenderer, int weightExoRenderer) {
		this.code = code;
		this.desc = desc;
		this.weightNativeRenderer = weightNativeRenderer;
		this.weightExoRenderer = weightExoRenderer;
	}

	/**
	 * Retourne le poids du format encodé selon le type de renderer ciblé
	 * - un poids à "-1" signifie que le format n'est pas compatible avec le rendu ciblé
	 * - le format "unidentified" est assigné au poids du format par défaut
	 */
	public static int getFormatWeight(RendererType targetedRenderer, String formatCode) {
		// Formats unsupported by the renderer, or disabled by configuration, are skipped, so their
		// code falls through to the unidentified weight.
		for (VideoFormat format : VideoFormat.values()) {
			if (format.getWeight(targetedRenderer) != -1) {
				// on assigne les poids du format si conditions remplies
				if (format == dash && !FtvPlayerConfiguration.getInstance().isVideoFormatDashEnabled()) {
					continue;
				}
				// Both HLS v5 codes share one configuration switch.
				if ((format == hls_v5 || format == hlsv5) && !FtvPlayerConfiguration.getInstance().isVideoFormatHlsV5Enabled()) {
					continue;
				}
				// on cible le format que l'on souhaite poiser
				if (format.code.equalsIgnoreCase(formatCode)) {
					return format.getWeight(targetedRenderer);
				}
			}
		}
		// default
		return VideoFormat.unidentified.getWeight(targetedRenderer);
	}

	/**
	 * Matching ignores case; an unknown or null code gives unidentified rather than null.
	 */
	public static VideoFormat valueFromCode(String formatCode) {
		for (VideoFormat format : VideoFormat.values()) {
			if (format.code.equalsIgnoreCase(formatCode)) {
				return format;
			}
		}
		return VideoFormat.unidentified;
	}

	/**
	 * Exo renderers read the Exo column and the other two read the native column; the trailing
	 * return only covers values added later.
	 */
	int getWeight(RendererType targetedRenderer) {
		switch (targetedRenderer) {
			case ExoPlayer:
			case ExoPlayer2:
				return weightExoRenderer;
			case MediaPlayer:
			case VuDrmPlayer:
				return weightNativeRenderer;
		}
		// default
		return weightNativeRenderer;
	}
}
