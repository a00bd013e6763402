package appmain;

/**
 * The launcher's exit statuses: the process exits with ordinal(), so success is 0.
 */
public enum ExitCode {
    success,
    runLock,
    requestFail,
    partnerFail,
    unknownError,
    restarting,
    propertiesFail,
    updateCancel,
    updateFail
}
