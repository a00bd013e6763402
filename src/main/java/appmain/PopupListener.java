/*
 * Callback pair that shows a text message at a screen region, then hides it.
 */
package appmain;

public interface PopupListener {
    void show(String message, ScreenRegion location);

    void hide();
}
