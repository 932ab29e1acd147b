package fr.evdevio.mesure.library.android.internal.auth;

/**
 * Stand-in for the eStat SDK's authorisation registry (the vendor's class is not available).
 * Nothing in the code registers an authorisation state, so no tagger is ever blocked.
 */
public final class AuthRegistry {

    private AuthRegistry() {
    }

    /**
     * @return the state registered for this tagger id and serial, null (sending allowed) when there is none.
     */
    public static AuthState find(int tagId, String serial) {
        return null;
    }
}
