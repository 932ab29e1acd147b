/*
 * One ad creative, playable as Media, with its video source, duration, clickthrough target,
 * tracking data and type. Media members that an ad does not carry return fixed values: a null
 * title, content id and genre, not live, DEFAULT content type and the "unknow" format. Their
 * setters do nothing.
 */
package fr.telrobex.player.webservice.model.ad;

import fr.telrobex.player.core.video.ContentType;
import fr.telrobex.player.webservice.model.Media;

import java.util.UUID;

public final class Ad implements Media {

  /**
   * Each instance gets its own random UUID, fixed for its lifetime, so two ads with the same
   * source are still told apart.
   */
  private final UUID uuid = UUID.randomUUID();

  private String src;
  private int duration = 0;
  private String clickthrough;
  private AdTracking tracking;
  private String type;

  public UUID getUUID() {
    return uuid;
  }

  public String getVideoPath() {
    return getSrc();
  }

  public boolean isAd() {
    return true;
  }

  public ContentType getContentType() {
    return ContentType.DEFAULT;
  }

  public String getSrc() {
    return src;
  }

  public void setSrc(final String src) {
    this.src = src;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(final int duration) {
    this.duration = duration;
  }

  @Override
  public String getContentId() {
    return null;
  }

  @Override
  public String getGenre() {
    return null;
  }

  @Override
  public String getFormat() {
    // Returned as this exact literal, so any caller that compares formats must use the same
    // spelling.
    return "unknow";
  }

  @Override
  public void setContentId(String contentId) {
  }

  @Override
  public void setGenre(String genre) {
  }

  public String getClickthrough() {
    return clickthrough;
  }

  public void setClickthrough(String clickthrough) {
    this.clickthrough = clickthrough;
  }

  public AdTracking getTracking() {
    return tracking;
  }

  public void setTracking(AdTracking tracking) {
    this.tracking = tracking;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String getTitle() {
    return null;
  }

  @Override
  public void setTitle(String title) {
  }

  @Override
  public boolean isLive() {
    return false;
  }

  @Override
  public void setLive(boolean live) {
  }
}
