package mellevex.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Properties kept in a key=value file.
 */
public class IMProperties extends java.util.Properties {

    private static final long serialVersionUID = 1L;

    /**
     * Loads the properties of a file.
     * @param path  the file
     * @throws UncheckedIOException when the file is missing or can't be read
     */
    public void recRead(final String path) {
        try (Reader in = new FileReader(path, StandardCharsets.UTF_8)) {
            load(in);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes the properties to a file, creating missing parent directories.
     * @param path  the file
     * @throws UncheckedIOException when it can't be written
     */
    public void recWrite(final String path) {
        final File parent = new File(path).getAbsoluteFile().getParentFile();
        parent.mkdirs();
        try (Writer out = new FileWriter(path, StandardCharsets.UTF_8)) {
            store(out, null);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
