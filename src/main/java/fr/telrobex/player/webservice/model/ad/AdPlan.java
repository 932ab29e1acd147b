package fr.telrobex.player.webservice.model.ad;

/**
 * Plain holder for one plan's autoplay and controls flags and its Ads. The flags are false and the
 * ads null until they are set.
 */
public class AdPlan {

  private boolean autoplay;
  private boolean controls;
  private Ads ads;

  public boolean isAutoplay() {
    return autoplay;
  }

  public void setAutoplay(boolean autoplay) {
    this.autoplay = autoplay;
  }

  public boolean isControls() {
    return controls;
  }

  public void setControls(boolean controls) {
    this.controls = controls;
  }

  public Ads getAds() {
    return ads;
  }

  public void setAds(Ads ads) {
    this.ads = ads;
  }
}
