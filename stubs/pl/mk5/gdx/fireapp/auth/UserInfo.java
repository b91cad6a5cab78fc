package pl.mk5.gdx.fireapp.auth;

/**
 * Stand-in for gdx-fireapp's UserInfo: the uid of a signed-in user. Only anonymous sign-in
 * exists here, so every user is anonymous.
 */
public class UserInfo {
    private final String uid;

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return true;
    }
}
