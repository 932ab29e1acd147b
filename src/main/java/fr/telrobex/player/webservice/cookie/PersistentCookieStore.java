/*
 * Keeps HTTP cookies in an in-memory list that is mirrored into a private SharedPreferences string
 * set, so the cookies outlive the process. The constructor loads the stored set, add and remove
 * change the list and then rewrite the whole set, and removeAll empties both. get returns the
 * cookies whose host matches exactly, whose path is a prefix of the request path, and which have
 * not expired. The nested PersistentCookie class turns each cookie into one semicolon-separated
 * string and parses it back. The public methods catch any exception, log a warning and return null
 * or false, or leave the change unsaved.
 */
package fr.telrobex.player.webservice.cookie;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import fr.telrobex.player.util.logger.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * getStringSet and putStringSet need API level 11.
 */
@TargetApi(11)
public class PersistentCookieStore implements CookieStore {

  private final static String LOG_TAG = "PersistentCookieStore";
  private static final String PREF_NAME = "fr.telrobex.player.util.PersistentCookieStore.CookiePrefsFile";
  private static final String PREF_COOKIES_NAME = "fr.telrobex.player.util.PersistentCookieStore.Cookies";

  /**
   * Working copy that every read uses; getCookies hands out this same list.
   */
  private List<HttpCookie> mCookies;
  private final SharedPreferences mSharedPreferences;

  public PersistentCookieStore(Context context) {
    mCookies = new ArrayList<>();
    mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    // Fills mCookies before any other method runs, dropping cookies that have already expired.
    loadCookiesFromPrefs();
  }

  @Override
  public void add(URI uri, HttpCookie httpCookie) {
    Log.v(LOG_TAG, "add - uri: " + uri + " - cookie: " + httpCookie);

    try {
      // Remove already existing cookie
      for (HttpCookie oldHttpCookie : get(uri)) {
        if (oldHttpCookie.getName().equals(httpCookie.getName())) {
          mCookies.remove(oldHttpCookie);
          break;
        }
      }

      // Fill cookie with URI info
      if (httpCookie.getPath() == null) {
        // A cookie without a path gets the request path, so it is later matched only for that path
        // and paths below it.
        httpCookie.setPath(uri.getPath());
      }
      // The domain is always overwritten with the request host, so pathMatches compares hosts
      // exactly and a cookie is never shared with subdomains.
      httpCookie.setDomain(uri.getHost());

      // Add cookie to store
      mCookies.add(httpCookie);

      // Update persistent store
      saveCookiesToPrefs();
    }
    catch (Exception e) {
      Log.w(LOG_TAG, "Error when adding a cookie.", e);
    }
  }

  @Override
  public List<HttpCookie> get(URI uri) {
    Log.v(LOG_TAG, "get - uri: " + uri);

    try {
      List<HttpCookie> matchingCookies = new ArrayList<>();

      for (HttpCookie cookie : mCookies) {
        // Host and path must both match, and expired cookies are left out without being removed
        // from the list.
        if (pathMatches(cookie, uri) && !cookie.hasExpired()) {
          matchingCookies.add(cookie);
        }
      }

      return matchingCookies;
    }
    catch (Exception e) {
      Log.w(LOG_TAG, "Error when removing a cookie.", e);
    }

    return null;
  }

  /*
   * @see java.net.CookieStore#removeAll()
   */
  @Override
  public boolean removeAll() {
    Log.v(LOG_TAG, "removeAll");

    try {
      // The in-memory list is cleared first, then editor.clear removes every key in this
      // preferences file.
      mCookies.clear();
      SharedPreferences.Editor editor = mSharedPreferences.edit();
      editor.clear();
      editor.commit();
      return true;
    } catch (Exception e) {
      Log.w(LOG_TAG, "Error when removing all cookies.", e);
    }

    return false;
  }

  @Override
  public List<HttpCookie> getCookies() {
    Log.v(LOG_TAG, "getCookies");

    try {
      // Returns the live list, so a caller that changes it changes the store without saving to
      // preferences.
      return mCookies;
    } catch (Exception e) {
      Log.w(LOG_TAG, "Error when getting all cookies.", e);
    }

    return null;
  }

  @Override
  public List<URI> getURIs() {
    Log.v(LOG_TAG, "getCookies");
    try {
      List<URI> uris = new ArrayList<URI>();
      for (HttpCookie cookie : mCookies) {
        uris.add(new URI(cookie.getPath()));
      }
      return uris;
    } catch (Exception e) {
      Log.w(LOG_TAG, "Error when getting all uris.", e);
    }
    return null;
  }

  @Override
  public boolean remove(URI uri, HttpCookie cookie) {
    Log.v(LOG_TAG, "remove - uri: " + uri + " - cookie: " + cookie);

    try {
      // Matches on equal path and equal value, not on name. The method returns right after the
      // first removal, so the list is never iterated again after it changes.
      for (HttpCookie storedCookie : mCookies) {
        if (storedCookie.getPath().equals(uri.getPath())
          && storedCookie.getValue().equals(cookie.getValue())) {
          boolean modified = false;

          modified |= mCookies.remove(storedCookie);

          // Update persistent store
          if (modified) {
            saveCookiesToPrefs();
          }

          return modified;
        }
      }
    }
    catch (Exception e) {
      Log.w(LOG_TAG, "Error when removing cookie.", e);
    }

    return false;
  }

  private void loadCookiesFromPrefs() {
    Log.v(LOG_TAG, "loadCookiesFromPrefs");

    try {
      mCookies.clear();
      // An empty set is the default, so a first run loads nothing.
      Set<String> cookies = mSharedPreferences.getStringSet(PREF_COOKIES_NAME, new HashSet<String>());

      for (String rawCookie : cookies) {
        // An entry that fails to parse throws into the catch below, which ends loading and keeps
        // only the cookies read before it.
        HttpCookie httpCookie = PersistentCookie.parse(rawCookie).getHttpCookie();
        if (!httpCookie.hasExpired()) {
          mCookies.add(httpCookie);
        }
      }
    }
    catch (Exception e) {
      Log.w(LOG_TAG, "Error when loading cookies from preferences.", e);
    }
  }

  private void saveCookiesToPrefs() {
    Log.v(LOG_TAG, "saveCookiesToPrefs");

    try {
      // Clear old cookies
      SharedPreferences.Editor editor = mSharedPreferences.edit();
      // The editor first clears every key and commits, then puts the new set and commits again.
      editor.clear();
      editor.commit();
      // Add new cookies
      HashSet<String> cookies = new HashSet<>();
      for (HttpCookie cookie : mCookies) {
        cookies.add(new PersistentCookie(cookie).toString());
      }
      editor.putStringSet(PREF_COOKIES_NAME, cookies);
      editor.commit();
    }
    catch (Exception e) {
      Log.w(LOG_TAG, "Error when saving cookies to preferences.", e);
    }
  }

  private static boolean pathMatches(HttpCookie cookie, URI uri) {
    String requestHost = matchablePath(uri.getHost());
    String requestPath = matchablePath(uri.getPath());
    String cookieDomain = matchablePath(cookie.getDomain());
    String cookiePath = matchablePath(cookie.getPath());
    // Example: request host h, path /app/x gives h/ and /app/x/. A cookie with domain h and path
    // /app gives h/ and /app/, which matches. A cookie path of /application would not match,
    // because /app/x/ does not start with /application/.
    return requestHost.equals(cookieDomain) && requestPath.startsWith(cookiePath);
  }

  private static String matchablePath(String path) {
    // A null path or host becomes "/", which is a prefix of every normalized path.
    if (path == null) {
      return "/";
    } else if (path.endsWith("/")) {
      return path;
    } else {
      return path + "/";
    }
  }

  /**
   * This class represents a persistent cookie, with only the chosen data
   * which we want to store.
   */
  private static class PersistentCookie {

    /**
     * The stored string is the cookie text, domain, path and max-age joined by this divider.
     */
    private static final String DIVIDER_DATA = ";";
    /**
     * These offsets count back from the end of the split array. Counting from the end lets parse
     * find domain, path and max-age even when the cookie text splits into several parts.
     */
    private static final int OFFSET_MAX_AGE = 1;
    private static final int OFFSET_PATH = 2;
    private static final int OFFSET_DOMAIN = 3;

    private final HttpCookie mHttpCookie;

    PersistentCookie(HttpCookie httpCookie) {
      mHttpCookie = httpCookie;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      // For example, cookie a=b with domain h, path /p and max-age 60 becomes a=b;h;/p;60.
      sb.append(mHttpCookie.toString()).append(DIVIDER_DATA);
      sb.append(mHttpCookie.getDomain()).append(DIVIDER_DATA);
      sb.append(mHttpCookie.getPath()).append(DIVIDER_DATA);
      sb.append(mHttpCookie.getMaxAge());
      return sb.toString();
    }

    public static PersistentCookie parse(String rawPersistentCookie) {
      String[] cookieParts = rawPersistentCookie.split(DIVIDER_DATA);
      // Only the first part is parsed as a cookie. With the example above, the four parts place
      // the domain at index 1, the path at 2 and the max-age at 3.
      HttpCookie httpCookie = HttpCookie.parse(cookieParts[0]).get(0);
      httpCookie.setDomain(cookieParts[cookieParts.length - OFFSET_DOMAIN]);
      httpCookie.setPath(cookieParts[cookieParts.length - OFFSET_PATH]);
      // A non-numeric last part throws NumberFormatException, which the caller's catch handles.
      httpCookie.setMaxAge(Long.parseLong(cookieParts[cookieParts.length - OFFSET_MAX_AGE]));
      return new PersistentCookie(httpCookie);
    }

    HttpCookie getHttpCookie() {
      return mHttpCookie;
    }
  }
}
