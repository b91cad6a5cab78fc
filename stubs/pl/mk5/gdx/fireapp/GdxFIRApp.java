package pl.mk5.gdx.fireapp;

/**
 * Stand-in for gdx-fireapp's GdxFIRApp: there is no Firebase app to set up here, so configure()
 * does nothing.
 */
public class GdxFIRApp {
    private static final GdxFIRApp instance = new GdxFIRApp();

    public static GdxFIRApp inst() {
        return instance;
    }

    public void configure() {
    }
}
