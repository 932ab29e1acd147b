/*
 * Read-only contract for a content item's metadata, Parcelable so it can travel between Android
 * components. It exposes a title, synopsis and image, a Video list and sprite sheet images,
 * several identifier strings, numbered info and level strings, a timestamp, a duration and a
 * token.
 */
package fr.telrobex.player.webservice.model;

import android.os.Parcelable;

import fr.telrobex.player.webservice.model.gio.Video;

import java.util.List;

public interface InfoOeuvre extends Parcelable {

  List<Video> getVideos();

  long getTimestamp();

  String getSynopsis();

  String getTagOas();

  String getInfo8();

  String getInfo1();

  String getInfo2();

  String getInfo4();

  String getCaid();

  String getCsid();

  String getSfid();

  String getAfid();

  String getTitle();

  String getLevel1();

  String getLevel2();

  String getLevel3();

  String getLevel4();

  String getLevel5();

  String getImage();

  String getMediaChannel();

  String getSoustitre();

  String getToken();

  List<String> getSpritesheet();

  String getId();

  boolean isNewGio();

  int getRealDuration();
}
