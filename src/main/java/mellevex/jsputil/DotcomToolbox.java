package mellevex.jsputil;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Helpers of a multi-server installation.
 */
public class DotcomToolbox {

    /**
     * Hands a changed or deleted file on to the other servers: for each directory of setting
     * PROLIFERATE_DIRS (comma-separated) the file is copied to the same path below it, or that
     * copy is deleted when the file no longer exists. Failures are logged.
     * @param path  the file
     */
    public static void proliferateFile(final String path) {
        final String dirs = IMEnvBase.getEnv("PROLIFERATE_DIRS");
        if (dirs == null) {
            return;
        }
        final File source = new File(path);
        for (final String dir : dirs.split(",")) {
            if (dir.trim().length() == 0) {
                continue;
            }
            final File target = new File(dir.trim(), path);
            try {
                if (source.exists()) {
                    target.getParentFile().mkdirs();
                    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    Files.deleteIfExists(target.toPath());
                }
            } catch (final IOException e) {
                Helper.ERRORLOG("DotcomToolbox.proliferateFile", Helper.toString(e));
            }
        }
    }
}
