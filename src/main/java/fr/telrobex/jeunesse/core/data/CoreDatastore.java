package fr.telrobex.jeunesse.core.data;

import android.content.Context;
import android.support.annotation.StringDef;

import fr.telrobex.jeunesse.core.R;
import fr.telrobex.jeunesse.core.util.RetrofitUtils;
import fr.telrobex.jeunesse.core.util.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import retrofit2.Retrofit;

/**
 * A datastore super class containing all the settings in common between all datastores.
 */
@SuppressWarnings("unused")
public class CoreDatastore {

    /**
     * The constant SOURCE_LUDO.
     */
    public static final String SOURCE_LUDO = "ludo";
    /**
     * The constant SOURCE_ZOUZOUS.
     */
    public static final String SOURCE_ZOUZOUS = "zouzous";

    /**
     * The constant PLATFORM_TV.
     */
    public static final String PLATFORM_TV = "android-tv";
    /**
     * The constant PLATFORM_TABLET.
     */
    public static final String PLATFORM_TABLET = "android-tablet";
    /**
     * The constant PLATFORM_PHONE.
     */
    public static final String PLATFORM_PHONE = "android-phone";

    /**
     * The current app context.
     */
    protected final Context mContext;
    /**
     * The remote host to be used.
     */
    protected final String mRemote;
    /**
     * The current platform to be used.
     */
    protected final String mPlatform;

    /**
     * Instantiates a new Core datastore.
     *
     * @param context the app context
     * @param remote  the remote source used as input
     */
    public CoreDatastore(Context context, @SourceType String remote) {
        // Platform is resolved last, from the tablet check, when not supplied by the caller.
        mContext = context;
        mRemote = remote;
        mPlatform = determinesPlatform();
    }

    /**
     * Lets callers force a platform, for example android-tv, which the tablet check never selects.
     */
    public CoreDatastore(Context context, @SourceType String remote, @PlatformType String platform) {
        mContext = context;
        mRemote = remote;
        mPlatform = platform;
    }

    /**
     * Creates the Retrofit API REST adapter.
     *
     * @return the retrofit instance configured
     */
    protected Retrofit createApiRestAdapter() {
        // Builds a fresh adapter on every call; the base endpoint comes from the string resource
        // web_service_endpoint.
        return RetrofitUtils.createRestAdapter(mContext, mContext.getString(R.string.web_service_endpoint));
    }

    /**
     * Only ever returns tablet or phone, never the TV platform.
     */
    @PlatformType
    protected String determinesPlatform() {
        return Utils.isTablet() ? PLATFORM_TABLET : PLATFORM_PHONE;
    }

    protected String getPlatform() {
        return mPlatform;
    }

    /**
     * Source-only annotation: lint checks the allowed strings, but nothing enforces them at
     * runtime.
     */
    @StringDef({SOURCE_LUDO, SOURCE_ZOUZOUS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {
    }

    /**
     * Also checked only by lint; any string still compiles in unchecked callers.
     */
    @StringDef({PLATFORM_PHONE, PLATFORM_TABLET, PLATFORM_TV})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlatformType {
    }

}
