/*
 * Stand-in for the Android support library's ActionBar (android.support.v7.app), which can't be
 * had here: shows and hides the platform action bar that the stand-in AppCompatActivity has.
 */
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar platformBar;

    ActionBar(android.app.ActionBar platformBar) {
        this.platformBar = platformBar;
    }

    public void show() {
        platformBar.show();
    }

    public void hide() {
        platformBar.hide();
    }
}
