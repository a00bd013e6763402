package appmain;

import java.io.IOException;

/**
 * Work done on the update thread while the update window shows; true lets the launch go on.
 */
public interface UpdateTask {
    boolean execute(UpdateWindow window) throws IOException, InterruptedException;
}
