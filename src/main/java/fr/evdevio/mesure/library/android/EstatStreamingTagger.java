package fr.evdevio.mesure.library.android;

/**
 * Classe utilisé pour la mesure de diffusion en ligne.
 */
public interface EstatStreamingTagger extends Tagger
{
	/**
	 * Only REPLAY reports playhead positions, so only REPLAY needs a PositionCallback.
	 */
	public enum StreamingType
	{
		/**
		 * Référence la diffusion de contenu de type vidéo à la demande. {@link PositionCallback} callback is required.
		 */
		REPLAY()
		{
			@Override
			public boolean shouldReportPositions()
			{
				return true;
			}
		},
		/**
		 * Référence la diffusion de contenu de type vidéo en live timeshifted. Playhead position will not be sent.
		 */
		LIVE_TIME_SHIFTING()
		{
			@Override
			public boolean shouldReportPositions()
			{
				return false;
			}
		},
		/**
		 * Référence la diffusion de contenu de type vidéo en pur live. Playhead position will not be sent.
		 */
		LIVE()
		{
			@Override
			public boolean shouldReportPositions()
			{
				return false;
			}
		};
		
		public abstract boolean shouldReportPositions();
	};
	
	/** Provides current playhead position when tracked media is a VOD */
	public interface PositionCallback
	{
		/**
		 * Reports the playhead position
		 * @return the playhead position
		 */
		int getPosition();
	};
	
	/** Constructor parameters for stream tagging */
	public class StreamingConfig
	{
		/** Custom data specified by client */
		private String customData;
		/** Subscription or usecase specified by client */
		private String level1;
		/** Gallery specified by client */
		private String level2;
		/** Gallery specified by client */
		private String level3;
		/** Gallery specified by client */
		private String level4;
		/** Gallery specified by client */
		private String level5;
		/** The genre of the media tagged */
		private String mediaGenre;
		/** Data provider of media */
		private String mediaProvider;
		
		/**
		 * Getters and chainable setters; every field starts null and unset levels stay null.
		 */
		public String getCustomData()
		{
			return customData;
		}
		
		public String getLevel1()
		{
			return level1;
		}
		
		public String getLevel2()
		{
			return level2;
		}
		
		public String getLevel3()
		{
			return level3;
		}
		
		public String getLevel4()
		{
			return level4;
		}
		
		public String getLevel5()
		{
			return level5;
		}
		
		public String getMediaGenre()
		{
			return mediaGenre;
		}
		
		public String getMediaProvider()
		{
			return mediaProvider;
		}
		
		public StreamingConfig setCustomData(String customData)
		{
			this.customData = customData;
			return this;
		}
		
		public StreamingConfig setLevel1(String level1)
		{
			this.level1 = level1;
			return this;
		}
		
		public StreamingConfig setLevel2(String level2)
		{
			this.level2 = level2;
			return this;
		}
		
		public StreamingConfig setLevel3(String level3)
		{
			this.level3 = level3;
			return this;
		}
		
		public StreamingConfig setLevel4(String level4)
		{
			this.level4 = level4;
			return this;
		}
		
		public StreamingConfig setLevel5(String level5)
		{
			this.level5 = level5;
			return this;
		}
		
		public StreamingConfig setMediaGenre(String mediaGenre)
		{
			this.mediaGenre = mediaGenre;
			return this;
		}
		
		public StreamingConfig setMediaProvider(String mediaProvider)
		{
			this.mediaProvider = mediaProvider;
			return this;
		}
	};
	
	/**
	 * Event codes sent in reports: PLAY 5, PAUSE 7, STOP 12. Changing a code changes what fromCode
	 * maps and what is reported.
	 */
	public enum StreamingEvent
	{
		/**
		 * Signale l'événement de lecture vidéo
		 */
		PLAY(5)
		{
			// Allowed transitions: PLAY to PAUSE or STOP, PAUSE to PLAY or STOP, STOP only to
			// PLAY. Repeating the same event is never valid.
			@Override
			public boolean isNextEventValid(StreamingEvent event)
			{
				return (event == PAUSE) || (event == STOP);
			}
		},
		/**
		 * Signale l'événement de pause vidéo
		 */
		PAUSE(7)
		{
			@Override
			public boolean isNextEventValid(StreamingEvent event)
			{
				return (event == PLAY) || (event == STOP);
			}
		},
		/**
		 * Signale l'événement d'arrêt vidéo
		 */
		STOP(12)
		{
			@Override
			public boolean isNextEventValid(StreamingEvent event)
			{
				return (event == PLAY);

			}
			
			// Only STOP renews the session and bypasses throttling, so a stop is always sent and
			// the next PLAY starts a new session.
			@Override
			public boolean shouldRenewSession()
			{
				return true;
			}
			
			@Override
			public boolean shouldBypassThrottling()
			{
				return true;
			}
		};
		
		private int code;
		
		StreamingEvent(int code)
		{
			this.code = code;
		}
		
		/**
		 * Signale la valeur de l'entier pour l'événement, sera envoyé dans les rapports de streaming
		 */
		public int getCode()
		{
			return code;
		}
		
		/**
		 * Retourne true si l'événement donné peut suivre celui-ci
		 */
		public abstract boolean isNextEventValid(StreamingEvent next);
		
		/**
		 * Renvoie true si l'événement doit renouveler la session
		 */
		public boolean shouldRenewSession()
		{
			return false;
		}
		
		/**
		 * Renvoie true si l'événement doit ignorer la limitation d'envoi
		 */
		public boolean shouldBypassThrottling()
		{
			return false;
		}
		
		/**
		 * @param code
		 * @return équivalence entre le code et l'événement, null is l'événement n'est pas trouvable
		 */
		public static StreamingEvent fromCode(int code)
		{
			// Linear scan over three values; an unknown code returns null, so callers must handle
			// null.
			for(StreamingEvent event : StreamingEvent.values())
			{
				if(event.getCode() == code)
				{
					return event;
				}
			}
			return null;
		}
	};
	
	public enum SendingMode
	{
		/** Full compatible with eStat+ */
		FULL,
		/** Compact and faster through network */
		COMPACT,
	};
	
	/** Mis à disposition des méthodes appropriées aux actions appliquées lors d'une mesure d'audience pour le streaming */
	
	/**
	 * Permet de notifier un événement accompagné d'une valeur entière.
	 * @param event l'événement
	 * @param status le statut
	 */
	void notifyEvent(StreamingEvent event, int status);
	
	/**
	 * Permet de notifier un événement.
	 * @param eventCode l'événement
	 */
	void notifyEvent(StreamingEvent eventCode);
	
	/**
	 * Permet de fermer le process courant du tagger.
	 */
	void stop();
	
	/** Ces appels doivent être mis en place par le player SDK. Ils déclencheront (ou non) des pings de pause/reprise d'activité */
	
	/**
	 * Cet appel doit être effectué depuis l'application lors de l'onPause(). En cas d'absence aucun ping de pause d'activité ne sera lancé.
	 * Cet appel déclenchera un ping de pause d'activité avec le statut à 0 (critique).
	 */
	void onActivityPause();
	
	/**
	 * Cet appel doit être effectué depuis l'application lors de l'onResume(). En cas d'absence aucun ping de reprise d'activité ne sera lancé.
	 * Cet appel déclenchera un ping de reprise d'activité avec le statut à 0 (critique).
	 */
	void onActivityResume();
	
	/**
	 * Réglage optionnel de la position du compteur, uniquement pour le contenu de type VOD
	 * @param callback la fonction de rappel
	 */
	void setPositionCallback(PositionCallback callback);
	
	/**
	 * Cette méthode renvoie le type de streaming enregistré
	 * @return Le type de streaming enregistré
	 */
	StreamingType getStreamingType();
	
	/**
	 * Cette méthode renvoie le callback de position
	 * @return le callback de position
	 */
	PositionCallback getPositionCallback();
	
	/** Gallery provenant du client */
	
	/**
	 * Renvoie le niveau 1
	 * @return niveau 1
	 */
	String getLevel1();
	
	/**
	 * Renvoie le niveau 2
	 * @return niveau 2
	 */
	String getLevel2();
	
	/**
	 * Renvoie le niveau 3
	 * @return niveau 3
	 */
	String getLevel3();
	
	/**
	 * Renvoie le niveau 4
	 * @return niveau 4
	 */
	String getLevel4();
	
	/**
	 * Renvoie le niveau 5
	 * @return niveau 5
	 */
	String getLevel5();
	
	/** Média */
	
	/**
	 * Cette méthode renvoie l'URL du média
	 * @return l'URL du média
	 */
	String getMediaUrl();
	
	/**
	 * Cette méthode renvoie le titre du média
	 * @return le titre du média
	 */
	String getMediaName();
	
	/**
	 * Cette méthode renvoie la durée du média
	 * @return la durée du média
	 */
	int getMediaLength();
	
	/**
	 * Cette méthode renvoie le nom du fournisseur du média
	 * @return le nom du fournisseur du média
	 */
	String getMediaProvider();
	
	/**
	 * Renseigne le nom du fournisseur du média
	 * @param provider nom du fournisseur du média
	 */
	void setMediaProvider(String provider);
	
	/**
	 * Cette méthode renvoie le genre du média
	 * @return le genre du média
	 */
	String getMediaGenre();
	
	/**
	 * Renseigne le genre du média
	 * @param genre media genre
	 */
	void setMediaGenre(String genre);
	
	/**
	 * Cette méthode renvoie le mode d'envoi des requêtes
	 * @return le mode d'envoi des requêtes
	 */
	SendingMode getSendingMode();
	
	/**
	 * Réglage du mode d'envoi des requêtes. Doit être mis à chaque événement
	 * @param sendingMode
	 */
	void setSendingMode(SendingMode sendingMode);
	
	/**
	 * Cette méthode renvoie le niveau de volume du média
	 * @return le niveau de volume du média
	 */
	int getMediaVolume();
	
	/**
	 * Cette méthode permet d'initialiser le niveau de volume du média
	 * @param mediaVolume le niveau de volume du média
	 */
	void setMediaVolume(int mediaVolume);
	
	/**
	 * Cette méthode permet d'initialiser la durée du média
	 * @param mediaLength la durée du média
	 */
	void setMediaLength(int mediaLength);
}
