package fr.evdevio.mesure.library.android;

import android.content.Context;
import android.text.TextUtils;

import fr.evdevio.mesure.library.android.internal.LibraryInitializer;
import fr.evdevio.mesure.library.android.tagging.AudienceTaggerImpl;
import fr.evdevio.mesure.library.android.tagging.StreamingTagImpl;
import fr.evdevio.mesure.library.android.internal.log.LogSettings;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Class utilisé pour la création des objets tagger (lecteur au format HTML5 ou SMIL
 * ainsi que la bibliothèque d'acquisition des données). La cration de ces objets
 * permettra l'utilisation des méthodes appropriées.
 * @version bibliothèque eStat Streaming V5.12.6
 */
public class Estat
{
	// Map d'objets de mesure étendue selon la clé enregistreur et la clé unique du site
	private static volatile ConcurrentHashMap audienceTaggers = new ConcurrentHashMap();
	
	/**
	 * Initialise la bibliothèque d'audience eStat
	 * @param context Le contexte de l'application
	 */
	public static void init(Context context)
	{
		LibraryInitializer.initialize(context);
	}
	
	/**
	 * Renvoie les informations associées à la version actuelle de la bibliothèque
	 * l'audience eStat.
	 * 
	 * @return la version de la bibliothèque Audience eStat
	 */
	public static String getVersion()
	{
		return "5.12.6";
	}
	
	/**
	 * Permet d'activer ou de désactiver le LOG. Si la valeur est à vraie des messages
	 * relatifs à la mesure sont envoyés dans la console de LOG
	 * @param log si vraie active les logs
	 */
	public static void setLog(boolean log)
	{
		LogSettings.setLog(log);
	}
	
	/**
	 * Permet de créer une instance de type Audience Tagger
	 * permettant une mesure d'audience étendue
	 * @param client identifiant du client
	 * @return une instance de type EstatAudienceTagger
	 */
	public static EstatAudienceTagger getAudience(String client)
	{
		return getAudience(client, null);
	}
	
	/**
	 * Permet de créer une instance de type Audience Tagger
	 * permettant une mesure d'audience étendue
	 * @param client identifiant du client
	 * @param site identifiant du site
	 * @return une instance de type EstatAudienceTagger
	 */
	public static EstatAudienceTagger getAudience(String client, String site)
	{
		// Null and empty site share the key "", so getAudience(client) and getAudience(client, "")
		// return the same tagger.
		String serialKey = site;
		
		if(TextUtils.isEmpty(site))
		{
			serialKey = "";
		}
		
		// Two-level cache: client to a map of site key to tagger. A null client makes
		// ConcurrentHashMap.get throw NullPointerException.
		ConcurrentHashMap taggerMap = (ConcurrentHashMap)audienceTaggers.get(client);
		
		if(taggerMap == null)
		{
			// Pas de smapler pour ce client
			ConcurrentHashMap newSamplerMap = new ConcurrentHashMap();
			// Enregistrement de cet objet dans notre table, en prenant en compte le fait que l'entree pourrait deja etre en memoire
			audienceTaggers.putIfAbsent(client, newSamplerMap);
			// Retourner l'element depuis la table stockée
			taggerMap = (ConcurrentHashMap) audienceTaggers.get(client);
		}
		
		EstatAudienceTagger audienceTagger = (EstatAudienceTagger)taggerMap.get(serialKey);
		
		// Si le tagger n'est pas trouvé
		if(audienceTagger == null)
		{
			// Creation du nouvel objet de mesure pour personnalisation eStat 
			// Enter au sein du tagger map, en operation atomique
			taggerMap.putIfAbsent(serialKey, new AudienceTaggerImpl(client, serialKey));
			// Recuperer l'entrée qui a pu etre deja ajoutee
			audienceTagger = (EstatAudienceTagger)taggerMap.get(serialKey);
		}
		
		// The same instance is returned for each client and site pair for the life of the process.
		return audienceTagger;
	}
	
	/**
	 * Permet de créer une instance de type Streaming Tagger
	 * permettant une mesure de diffusion en ligne
	 * @param mediaUrl l'URL de la vidéo (utilisé pour les rapports de streaming)
	 * @param mediaName le diffusion ID ou nom du média (utilisé pour les rapports de streaming)
	 * @param mediaLength la durée de la vidéo en seconde (utilisé pour les rapports de streaming)
	 * @param mediaProvider le nom du fournisseur de la vidéo (utilisé pour les rapports de streaming)
	 * @param mediaVolume le volume sonore du lecteur (utilisé pour les rapports de streaming)
	 * @param streamingType le type de diffusion : live, timeshift ou replay (utilisé pour les rapports de streaming)
	 * @param positionCallback optionnel : une fonction de rappel pour récupérer la position actuelle de la vidéo (contenu de type replay uniquement)
	 * @param configuration optionnelle : permet de spécifier les données de niveau, la galerie, le fournisseur et le genre du contenu.
	 * @return une instance de type EstatStreamingTagger
	 */
	public static EstatStreamingTagger getStreaming(final String mediaUrl, final String mediaName, final int mediaLength, final String mediaProvider, final int mediaVolume, final EstatStreamingTagger.StreamingType streamingType, final EstatStreamingTagger.PositionCallback positionCallback, final EstatStreamingTagger.StreamingConfig configuration)
	{
		// Not cached: every call creates a new streaming tagger.
		return new StreamingTagImpl(mediaUrl, mediaName, mediaLength, mediaProvider, mediaVolume, streamingType, positionCallback, configuration);
	}
}
