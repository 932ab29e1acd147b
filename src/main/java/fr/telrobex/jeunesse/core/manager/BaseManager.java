/*
 * Base for the managers: keeps the Context they were built with, reads the web service endpoint
 * from resources and builds a Retrofit adapter for that endpoint from the application context.
 */
package fr.telrobex.jeunesse.core.manager;

import android.content.Context;

import fr.telrobex.jeunesse.core.R;
import fr.telrobex.jeunesse.core.util.RetrofitUtils;

import retrofit2.Retrofit;

public class BaseManager {

    protected final Context mContext;

    public BaseManager(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected String getApiUrl() {
        return mContext.getApplicationContext().getResources().getString(R.string.web_service_endpoint);
    }

    protected Retrofit createApiRestAdapter() {
        return RetrofitUtils.createRestAdapter(getContext().getApplicationContext(), getApiUrl());
    }

    public void destroy() {}

    /**
     * No-op hook that some subclass constructors call; subclasses override it to check their
     * setup.
     */
    protected void register() {
    }
}
