package pl.mk5.gdx.fireapp;

import java.util.UUID;

import pl.mk5.gdx.fireapp.auth.GdxFirebaseUser;
import pl.mk5.gdx.fireapp.promises.Promise;

/**
 * Stand-in for gdx-fireapp's GdxFIRAuth (Firebase sign-in); there is no sign-in service here.
 * signInAnonymously() makes a user with a fresh random uid, who becomes the current user;
 * google().signIn() and apple().signIn() fail with a message, as no such service is here;
 * signOut() (also through google() or apple()) leaves nobody signed in. The current user is kept
 * in memory only. Promises are settled at once: see Promise.
 */
public class GdxFIRAuth {
    private static final GdxFIRAuth instance = new GdxFIRAuth();
    private final Provider google = new Provider("Google");
    private final Provider apple = new Provider("Apple");
    private GdxFirebaseUser currentUser;

    public static GdxFIRAuth inst() {
        return instance;
    }

    public static GdxFIRAuth instance() {
        return instance;
    }

    public GdxFirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Promise<GdxFirebaseUser> signInAnonymously() {
        currentUser = new GdxFirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        return new Promise<>(currentUser);
    }

    public Promise<Void> signOut() {
        currentUser = null;
        return new Promise<>((Void) null);
    }

    public Provider google() {
        return google;
    }

    public Provider apple() {
        return apple;
    }

    /**
     * A sign-in provider (Google, Apple) that is not available here.
     */
    public class Provider {
        private final String name;

        private Provider(String name) {
            this.name = name;
        }

        public Promise<GdxFirebaseUser> signIn() {
            String message = name + " sign-in is not available here";
            return new Promise<>(message, new UnsupportedOperationException(message));
        }

        public void signOut() {
            GdxFIRAuth.this.signOut();
        }
    }
}
