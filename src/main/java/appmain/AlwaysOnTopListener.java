/*
 * Toggles the update window's always-on-top flag when window layering asks to lower or raise it,
 * and does nothing while no update window is open.
 */
package appmain;

class AlwaysOnTopListener implements WindowLayerListener {
    @Override
    public void lowerWindow() {
        UpdateWindow updater = Launcher.updateWindow;
        if (updater != null) {
            updater.setAlwaysOnTop(false);
        }
    }

    @Override
    public void raiseWindow() {
        UpdateWindow updater = Launcher.updateWindow;
        // Only a visible window is raised, so a hidden window is never pinned above others.
        if (updater != null && updater.isVisible()) {
            updater.setAlwaysOnTop(true);
        }
    }
}
