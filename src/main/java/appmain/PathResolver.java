package appmain;

/**
 * Resolves a path from a root path, a source path base and a file path.
 */
public interface PathResolver {
    /**
     * All three arguments are plain strings, so callers must keep this order.
     */
    String resolve(String rootPath, String srcPathBase, String filePath);
}
