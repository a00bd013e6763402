package appmain;

/**
 * A finished process's exit code and what it wrote to its output and error streams.
 */
class ProcessResult {
    private final int exitCode;
    private final String output;
    private final String error;

    ProcessResult(int exitCode, String output, String error) {
        this.exitCode = exitCode;
        this.output = output;
        this.error = error;
    }

    int getExitCode() {
        return exitCode;
    }

    String getOutput() {
        return output;
    }

    String getError() {
        return error;
    }
}
