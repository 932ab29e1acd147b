/*
 * Holds, for one ad, a list of tracking URLs per playback event, keyed by fixed field names. It
 * has no logic of its own: each setter stores the list it is given and each getter returns that
 * same list. Because the list is shared, a caller that changes a returned list changes this
 * object's state. Any list may be null, so readers must check for null before iterating.
 */
package fr.telrobex.player.webservice.model.ad;

import java.util.List;

/**
 * Tracking URLs of an ad, one list per event; a list is null when the plan has none or once
 * AdTrackingManager has cleared it after sending a "once" event.
 */
public class AdTracking {

  /**
   * Same pattern for every field below: a nullable list of URL strings that belongs to one event
   * name.
   */
  private List<String> creativeView;
  private List<String> impression;
  private List<String> start;
  private List<String> pause;
  private List<String> firstQuartile;
  private List<String> midpoint;
  private List<String> thirdQuartile;
  private List<String> complete;
  private List<String> almostComplete;
  private List<String> resume;
  private List<String> rewind;
  private List<String> fullscreen;
  private List<String> exitFullscreen;
  private List<String> close;
  private List<String> mute;
  private List<String> unmute;

  /**
   * Returns the stored list itself, not a copy, or null when nothing was set.
   */
  public List<String> getCreativeView() {
    return creativeView;
  }

  /**
   * Keeps the caller's list by reference; passing null marks the event as having no URLs.
   */
  public void setCreativeView(List<String> creativeView) {
    this.creativeView = creativeView;
  }

  /**
   * Like every getter here, it may return null.
   */
  public List<String> getImpression() {
    return impression;
  }

  /**
   * Used to clear an event's URLs as well as to set them, since null is accepted.
   */
  public void setImpression(List<String> impression) {
    this.impression = impression;
  }

  public List<String> getStart() {
    return start;
  }

  public void setStart(List<String> start) {
    this.start = start;
  }

  public List<String> getPause() {
    return pause;
  }

  public void setPause(List<String> pause) {
    this.pause = pause;
  }

  public List<String> getFirstQuartile() {
    return firstQuartile;
  }

  public void setFirstQuartile(List<String> firstQuartile) {
    this.firstQuartile = firstQuartile;
  }

  public List<String> getMidpoint() {
    return midpoint;
  }

  public void setMidpoint(List<String> midpoint) {
    this.midpoint = midpoint;
  }

  public List<String> getThirdQuartile() {
    return thirdQuartile;
  }

  public void setThirdQuartile(List<String> thirdQuartile) {
    this.thirdQuartile = thirdQuartile;
  }

  public List<String> getComplete() {
    return complete;
  }

  public void setComplete(List<String> complete) {
    this.complete = complete;
  }

  /**
   * almostComplete is a separate list from complete; setting one leaves the other unchanged.
   */
  public List<String> getAlmostComplete() {
    return almostComplete;
  }

  public void setAlmostComplete(List<String> almostComplete) {
    this.almostComplete = almostComplete;
  }

  public List<String> getResume() {
    return resume;
  }

  public void setResume(List<String> resume) {
    this.resume = resume;
  }

  public List<String> getRewind() {
    return rewind;
  }

  public void setRewind(List<String> rewind) {
    this.rewind = rewind;
  }

  public List<String> getFullscreen() {
    return fullscreen;
  }

  public void setFullscreen(List<String> fullscreen) {
    this.fullscreen = fullscreen;
  }

  public List<String> getExitFullscreen() {
    return exitFullscreen;
  }

  public void setExitFullscreen(List<String> exitFullscreen) {
    this.exitFullscreen = exitFullscreen;
  }

  public List<String> getClose() {
    return close;
  }

  public void setClose(List<String> close) {
    this.close = close;
  }

  public List<String> getMute() {
    return mute;
  }

  public void setMute(List<String> mute) {
    this.mute = mute;
  }

  public List<String> getUnmute() {
    return unmute;
  }

  /**
   * Last of the sixteen setters; a new event needs a field, getter and setter like these.
   */
  public void setUnmute(List<String> unmute) {
    this.unmute = unmute;
  }
}
