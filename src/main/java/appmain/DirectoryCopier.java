/*
 * Mirrors a folder tree for Files.walkFileTree. Each directory is visited before its contents, so
 * preVisitDirectory makes the matching target folder before visitFile copies files into it,
 * replacing any file already there.
 */
package appmain;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Copies the tree under source to target, for Files.walkFileTree.
 */
class DirectoryCopier extends SimpleFileVisitor<Path> {
    final Path target;
    final Path source;

    DirectoryCopier(Path target, Path source) {
        this.target = target;
        this.source = source;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        Files.createDirectories(target.resolve(source.relativize(dir)));
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        Files.copy(file, target.resolve(source.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
        return FileVisitResult.CONTINUE;
    }
}
