package appmain;

/**
 * Class whose name forms the client property key for the ui effect manager.
 */
class UiEffectManager {
}
