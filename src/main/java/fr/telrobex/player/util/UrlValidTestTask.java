/*
 * Checks off the main thread whether a URL answers with a 2xx status, then calls one of two
 * abstract callbacks. test stores the URL and runs the task on the player executor. doInBackground
 * sends a GET through UrlValider with a 10-second timeout, and onPostExecute classifies the code
 * on the main thread.
 */
package fr.telrobex.player.util;

import android.os.AsyncTask;

import fr.telrobex.player.executor.FtvExecutor;
import fr.telrobex.player.util.logger.Log;

/**
 * Test an URL for media playing by requesting it to get the response code.
 */
public abstract class UrlValidTestTask extends AsyncTask<String, Void, Integer> {

    /**
     * Sentinel outside the HTTP range: -99999 / 100 = -999, never 2, so it always routes to
     * onError.
     */
    private static final int ERROR_RESPONSE_CODE = -99999;
    private static final int TIMEOUT_RESPONSE = 10000;

    private final UrlValider mUrlValider;
    private String mUrl;

    private static final String LOG_TAG = UrlValidTestTask.class.getSimpleName();

    /**
     * Constructor.
     */
    public UrlValidTestTask() {
        mUrlValider = new UrlValider();
    }

    @Override
    protected Integer doInBackground(String... _args) {
        try {
            // Exactly one URL is tested; zero or several arguments fall through to the error code.
            if (_args != null && _args.length == 1) {
                return mUrlValider.getResponseCode(_args[0], NetworkUtil.METHOD_GET, TIMEOUT_RESPONSE);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when testing url validity", e);
        }
        // onPostExecute reports this code through onError, on the main thread.
        return ERROR_RESPONSE_CODE;
    }

    @Override
    protected void onPostExecute(Integer _responseCode) {
        // Example: 204 / 100 = 2 calls onValid; 302 or 404 calls onError.
        if (_responseCode != null
                && (_responseCode / NetworkUtil.RESPONSE_DIVIDER) == NetworkUtil.RESPONSE_2XX) {
            onValid();
        }
        else {
            onError();
        }
    }

    /**
     * Execute task process.
     */
    public void test(String _url) {
        mUrl = _url;
        executeOnExecutor(FtvExecutor.PLAYER_CORE_EXECUTOR, mUrl);
    }

    /**
     * @return the mUrl
     */
    public String getUrl() {
        return mUrl;
    }

    public abstract void onValid();

    public abstract void onError();
}
