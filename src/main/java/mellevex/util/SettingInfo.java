package mellevex.util;

/**
 * A known user preference: its default, its form parameter, and the value used when the form
 * omits the parameter (null keeps the current value).
 */
class SettingInfo {

    final String m_defaultValue;
    final String m_formName;
    final String m_formNull;

    SettingInfo(final String defaultValue, final String formName, final String formNull) {
        m_defaultValue = defaultValue;
        m_formName = formName;
        m_formNull = formNull;
    }
}
