package appmain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * A small settings file in the data folder, named by its owner, that another process can read.
 */
public class NamedProperties {
    private final File file;
    private final Properties values = new Properties();

    NamedProperties(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream is = new FileInputStream(file)) {
                values.load(is);
            } catch (IOException e) {
                Log.log("Failed to read settings: " + file, e);
            }
        }
    }

    public static NamedProperties forName(String name) {
        return new NamedProperties(FileLocator.instance().resolve(name, ".properties"));
    }

    /**
     * The value under key, read as an Integer when the default is one; the default when
     * missing or unreadable.
     */
    public Object get(String key, Object defaultValue) {
        String value = values.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof Integer) {
                return Integer.valueOf(value.trim());
            }
        } catch (NumberFormatException e) {
            Log.warn("Bad number in " + file + " for " + key + ": " + value);
            return defaultValue;
        }
        return value;
    }

    public NamedProperties put(String key, Object value) {
        values.setProperty(key, String.valueOf(value));
        return this;
    }

    /**
     * Writes the file. Atomic writes go to a temporary file first, so a reader never sees half.
     */
    public void save(boolean atomic) {
        File target = atomic ? new File(file.getPath() + ".new") : file;
        try {
            try (OutputStream os = new FileOutputStream(target)) {
                values.store(os, null);
            }
            if (atomic) {
                Files.move(target.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            }
        } catch (IOException e) {
            Log.log("Failed to save settings: " + file, e);
        }
    }
}
