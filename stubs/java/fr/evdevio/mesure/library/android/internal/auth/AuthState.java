package fr.evdevio.mesure.library.android.internal.auth;

/**
 * Stand-in for the eStat SDK's authorisation state (the vendor's class is not available).
 */
public interface AuthState {

    boolean isAuthorized();
}
