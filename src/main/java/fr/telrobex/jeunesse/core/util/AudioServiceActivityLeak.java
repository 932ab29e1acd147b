package fr.telrobex.jeunesse.core.util;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A patch to avoid an activity leak through the audio service.
 */
public final class AudioServiceActivityLeak extends ContextWrapper {

    private AudioServiceActivityLeak(Context base) {
        super(base);
    }

    /**
     * Wrap a context before handing it to code that fetches the audio service, so that service
     * never holds the activity.
     */
    public static ContextWrapper preventLeakOf(Context base) {
        return new AudioServiceActivityLeak(base);
    }

    /**
     * Only the audio service is redirected; every other service still resolves against the wrapped
     * context.
     */
    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            // use application context to avoid activity leak
            return getApplicationContext().getSystemService(name);
        } else {
            return super.getSystemService(name);
        }
    }
}
