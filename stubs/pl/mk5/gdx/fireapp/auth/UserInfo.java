package pl.mk5.gdx.fireapp.auth;

/**
 * Stand-in for gdx-fireapp's UserInfo: the uid of a signed-in user, and whether the user signed
 * in anonymously or with a provider (Google, Apple).
 */
public class UserInfo {
    private final String uid;
    private final boolean anonymous;

    public UserInfo(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
