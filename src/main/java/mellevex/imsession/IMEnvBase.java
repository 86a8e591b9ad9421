package mellevex.imsession;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the installation: system properties first, then the values in imenv.properties.
 */
public class IMEnvBase {

    private final static Properties SETTINGS = new Properties();

    static {
        try (InputStream in = IMEnvBase.class.getResourceAsStream("/imenv.properties")) {
            if (in != null) {
                SETTINGS.load(in);
            }
        } catch (final IOException e) {
            System.err.println("IMEnvBase: cannot read imenv.properties: " + e);
        }
    }

    /**
     * Returns a setting.
     * @param name  name of the setting
     * @return      the system property of that name when set, else the value in imenv.properties, else null
     */
    public static String getEnv(final String name) {
        return System.getProperty(name, SETTINGS.getProperty(name));
    }
}
