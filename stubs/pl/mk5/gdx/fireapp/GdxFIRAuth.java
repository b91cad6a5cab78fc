package pl.mk5.gdx.fireapp;

import java.util.UUID;

import pl.mk5.gdx.fireapp.auth.GdxFirebaseUser;
import pl.mk5.gdx.fireapp.promises.Promise;

/**
 * Stand-in for gdx-fireapp's GdxFIRAuth (Firebase sign-in); there is no sign-in service here.
 * signInAnonymously() makes an anonymous user with a fresh random uid, who becomes the current
 * user; google().signIn() and apple().signIn() do the same with a non-anonymous user, unless a
 * test's own call to failSignIn(...) makes them fail; signOut() (also through google() or apple())
 * leaves nobody signed in. The current user is kept in memory only. Promises are settled at once:
 * see Promise.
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
        return signIn(true);
    }

    private Promise<GdxFirebaseUser> signIn(boolean anonymous) {
        // The uid here is a random UUID with its dashes removed, 32 hex characters, whereas
        // Firebase assigns uids on its own servers.
        currentUser = new GdxFirebaseUser(UUID.randomUUID().toString().replace("-", ""), anonymous);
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
     * A sign-in provider (Google, Apple): each sign-in gives a new account of that provider.
     */
    public class Provider {
        private final String name;
        private boolean failing;

        private Provider(String name) {
            this.name = name;
        }

        public Promise<GdxFirebaseUser> signIn() {
            if (!failing) return GdxFIRAuth.this.signIn(false);
            String message = name + " sign-in failed";
            return new Promise<>(message, new IllegalStateException(message));
        }

        /** For a test's own call only: while failing, every sign-in with this provider fails. */
        public void failSignIn(boolean failing) {
            this.failing = failing;
        }

        public void signOut() {
            GdxFIRAuth.this.signOut();
        }
    }
}
