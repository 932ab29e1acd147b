package fr.telrobex.player.webservice.model;

import fr.telrobex.player.core.video.ContentType;

import java.util.UUID;

/**
 * Playable item, either regular content or an ad, identified by UUID and consumed by the player
 * through one contract.
 */
public interface Media {

  /**
   * Returns the uuid of the media.
   *
   * @return The uuid.
   */
  UUID getUUID();

  /**
   * Returns whether the video is a live.
   *
   * @return True if the video is live, false otherwise.
   */
  boolean isLive();

  /**
   * Gets the total duration.
   *
   * @return The total duration.
   */
  int getDuration();

  /**
   * Returns the title.
   *
   * @return The title.
   */
  String getTitle();

  /**
   * Returns the path to the video file.
   *
   * @return The path.
   */
  String getVideoPath();

  /**
   * Returns whether the video is an ad.
   *
   * @return True if the video is ad, false otherwise.
   */
  boolean isAd();

  /**
   * Returns the content type.
   *
   * @return The content type.
   */
  ContentType getContentType();

  /**
   * Returns the content id.
   *
   * @return The content id.
   */
  String getContentId();

  /**
   * Returns the genre.
   *
   * @return The genre.
   */
  String getGenre();

  /**
   * Returns the format.
   *
   * @return The format.
   */
  String getFormat();

  /**
   * Sets the duration.
   *
   * @param duration The duration.
   */
  void setDuration(int duration);

  /**
   * Sets the title.
   *
   * @param title The title.
   */
  void setTitle(String title);

  /**
   * Sets whether the video is a live.
   *
   * @param live True if the video is live, false otherwise.
   */
  void setLive(boolean live);

  /**
   * Sets the content id.
   *
   * @param contentId The content id.
   */
  void setContentId(String contentId);

  /**
   * Sets the genre.
   *
   * @param genre The genre.
   */
  void setGenre(String genre);
}
