package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the user interface, from mellevex/util/messages.properties and its translations.
 */
public class LocalizedMessage {

    private final static String BUNDLE = "mellevex.util.messages";

    private static String getMessage(final String key, final Locale locale) {
        try {
            return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
        } catch (final MissingResourceException e) {
            return null;
        }
    }

    /**
     * @param key   message key
     * @return      the English text, or null for an unknown key
     */
    public static String getEnglishMessage(final String key) {
        return getMessage(key, Locale.ROOT);
    }

    /**
     * @param key   message key
     * @return      the text in the default locale, falling back to English, or the key when unknown
     */
    public static String getSimpleMessage(final String key) {
        final String text = getMessage(key, Locale.getDefault());
        return text == null ? key : text;
    }

    /**
     * Parses setting LANGUAGES, comma-separated language codes, into options that show each
     * language's own name.
     * @param all   whether a "system" option comes first
     * @return      the options
     */
    public static List<UserPreferences.Option> parseAvailableLanguages(final boolean all) {
        final List<UserPreferences.Option> options = new ArrayList<UserPreferences.Option>();
        if (all) {
            options.add(new UserPreferences.Option("system", "LANGUAGE_SYSTEM"));
        }
        final String languages = IMEnvBase.getEnv("LANGUAGES");
        if (languages != null) {
            for (final String code : languages.split(",")) {
                final Locale locale = Locale.forLanguageTag(code.trim());
                options.add(new UserPreferences.Option(code.trim(), locale.getDisplayName(locale), true));
            }
        }
        return options;
    }
}
