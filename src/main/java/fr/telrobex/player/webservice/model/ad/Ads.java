package fr.telrobex.player.webservice.model.ad;

import java.util.List;

/**
 * Holds the preroll ad list, which is null until setPreroll is called.
 */
public class Ads {

  private List<Ad> preroll;

  public List<Ad> getPreroll() {
    return preroll;
  }

  public void setPreroll(List<Ad> preroll) {
    this.preroll = preroll;
  }
}
