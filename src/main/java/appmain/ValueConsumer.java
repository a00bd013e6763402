package appmain;

/**
 * Takes each line a process writes.
 */
public interface ValueConsumer {
    void accept(String value);
}
