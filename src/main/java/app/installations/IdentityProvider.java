package app.installations;

import com.google.firebase.installations.f_2;

import app.tasks.h_2;

/** An interface for APIs related to Firebase Installations. */
public interface IdentityProvider {

    /** Returns the installation ID. */
    h_2<String> getId();

    /** Returns an installation token result. */
    h_2<f_2> getToken(boolean shouldForceRefresh);
}
