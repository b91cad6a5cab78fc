package pl.mk5.gdx.fireapp.auth;

import pl.mk5.gdx.fireapp.GdxFIRAuth;

/**
 * Stand-in for gdx-fireapp's GdxFirebaseUser: a user made by a GdxFIRAuth sign-in.
 * delete() drops the account: if it is the current user, nobody is signed in afterwards.
 */
public class GdxFirebaseUser {
    private final UserInfo userInfo;

    public GdxFirebaseUser(String uid, boolean anonymous) {
        this.userInfo = new UserInfo(uid, anonymous);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void delete() {
        if (GdxFIRAuth.inst().getCurrentUser() == this) GdxFIRAuth.inst().signOut();
    }
}
