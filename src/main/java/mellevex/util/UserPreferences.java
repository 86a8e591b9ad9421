/*
 * Keeps one user's preferences in memory, on disk, and in the HTML settings form, based on the
 * KNOWN_SETTINGS table of defaults, request parameter names and absent-field fallbacks. The
 * constructor fills the properties with defaults. load() then either reads the per-user
 * preferences.cfg or, if that file is missing, migrates older files once. setPreference tracks
 * whether anything changed and whether the language changed, and save() writes and proliferates
 * the file only when something changed. processForm pulls request parameters through each
 * setting's form name into setPreference. The static guiPrint helpers and the Select/Option
 * classes render table rows whose select options are marked selected when they match the current
 * value.
 */
package mellevex.util;

import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.jsputil.DotcomToolbox;
import mellevex.jsputil.TabToolbox;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

/**
 * Manages user's preferences.
 */

public class UserPreferences {

    /**
     * Each entry carries a default value, the request parameter name used by the form, and an
     * optional value applied when the request lacks that parameter, so a missing parameter can
     * mean "false"; a null fallback leaves the setting untouched. The TreeMap makes every loop
     * over the keys run in alphabetical order.
     */
    public static TreeMap<String,SettingInfo> KNOWN_SETTINGS = new TreeMap<String,SettingInfo>();
    static {
        KNOWN_SETTINGS.put("language",                  new SettingInfo("system",                             "cUPLanguage", null) );
        KNOWN_SETTINGS.put("default_page",              new SettingInfo(LocalizedMessage.getEnglishMessage("tabWorkList"),             "cUPDefaultPage", null) );
        KNOWN_SETTINGS.put("qv_thumbnail_size",         new SettingInfo("128x128",                              "cUPQVSize", null) );
        KNOWN_SETTINGS.put("burn_media_type",           new SettingInfo("CD",                                   "cUPMediaType", null) );
        KNOWN_SETTINGS.put("burn_compression",          new SettingInfo("Uncompressed",                         "cUPCompression", null) );
        KNOWN_SETTINGS.put("burn_add_viewer",           new SettingInfo("true",                                 "cUPAddViewer", "false") );
        KNOWN_SETTINGS.put("burn_omit_sr",              new SettingInfo("false",                                "cUPOmitSr", "false") );
        KNOWN_SETTINGS.put("webviewer_doubleclick_speed",new SettingInfo("500",                                "cUPDoubleClick", null) );
        KNOWN_SETTINGS.put("webviewer_dynamic_help",    new SettingInfo("true",                                 "cUPDynamicHelp", "false") );
        KNOWN_SETTINGS.put("webviewer_reportarea_size",  new SettingInfo("30",                                  "cUPReportArea", null) );
        KNOWN_SETTINGS.put("webviewer_show_scanned",    new SettingInfo("true",                                 "cUPShowScanned", "false") );
    }

    /**
     * Writes the script include for the preferences page, where the onChange handlers named by the
     * selects below are expected to be defined.
     */
    public static void guiPrintJSInclude(IMSession s) throws IOException {
        JSHelper.printJsInclude(s.out, "/pref/js/preferences.js");
    }


    /**
     * Only setPreference sets this to true, and only when the "language" value actually changes;
     * nothing resets it after construction.
     */
    private boolean m_refreshNeeded = false;

    public boolean isRefreshNeeded() {
        return m_refreshNeeded;
    }


    /**
     * Renders one SELECT element; the current value passed to print picks which option is marked
     * selected.
     */
    static class Select extends Elem {
        String m_name;
        String m_id;
        String m_onChange;
        Option[] m_options;

        Select(String name, Option[] options) {
            this( name, options, null );
        }
        Select(String name, Option[] options, String id) {
            this( name, options, id, null );
        }
        Select(String name, Option[] options, String id, String onChange) {
            m_name      = name;
            m_options   = options;
            m_id        = id;
            m_onChange  = onChange;
        }
        /**
         * The id and onChange attributes are emitted only when non-null, and onChange gets a
         * trailing semicolon; attribute values are concatenated without HTML encoding.
         */
        void print (JspWriter out, String value) throws IOException {
            out.print( "<SELECT " );
            if ( m_id != null ) out.print( " id=\""+m_id+"\"" );
            out.print( " name=\""+m_name+"\"" );
            if ( m_onChange != null ) {
                out.print( " onChange=\""+m_onChange+";\"" );
            }
            out.println( ">" );
            for ( int i=0; i<m_options.length; ++i ){
                m_options[i].print( out, value );
            }
            out.println( "</SELECT>" );
        }
    }

    /**
     * Throws IllegalArgumentException for any name not in KNOWN_SETTINGS rather than returning
     * null.
     */
    public static String getDefaultValue(String name) {
        SettingInfo info = KNOWN_SETTINGS.get(name);
        if ( info == null ) {
            throw new IllegalArgumentException("Unrecognized preference: "+name);
        }
        return info.m_defaultValue;
    }

    /**
     * The static Select fields below call this during class initialization, so they must stay
     * textually after KNOWN_SETTINGS and its static block; otherwise the map would still be null
     * or empty when they run.
     */
    public static String getFormName(String name) {
        SettingInfo info = KNOWN_SETTINGS.get(name);
        if ( info == null ) {
            throw new IllegalArgumentException("Unrecognized preference: "+name);
        }
        return info.m_formName;
    }

    public static Select SELECT_DEFAULT_PAGE = null;
    public static Select SELECT_LANGUAGE = null;
    static {
        // Start-page keys are sorted so the options appear alphabetically; a key with no resource
        // entry is logged and left out, and the resource string is later localized as a message
        // key when printed.
        String[] keys = TabToolbox.STARTPAGESMAP.keySet().toArray(new String[0]);
        Arrays.sort( keys );
        Vector v = new Vector();
        for ( int i=0; i<keys.length; ++i ) {
            String resource = TabToolbox.STARTPAGESRESOURCEMAP.get( keys[i] );
            if ( resource == null ) Helper.ERRORLOG( "resource is null for:" + keys[i] );
            else v.add( new Option( keys[i], resource  ) );
        }
        SELECT_DEFAULT_PAGE = new Select( getFormName("default_page"), (Option[])v.toArray( new Option[0] ) );

        // toArray into Option[] throws ArrayStoreException unless every element of the returned
        // list is an Option.
        List languages = LocalizedMessage.parseAvailableLanguages( /* all=*/ true  );
        SELECT_LANGUAGE = new Select( getFormName("language"), (Option[])languages.toArray( new Option[0]) );
    }

    /**
     * displayAsIS is true here, so the sizes are printed literally instead of being looked up as
     * message keys.
     */
    public static Select SELECT_QV_THUMBNAIL = new Select( getFormName("qv_thumbnail_size"), new Option[] {
                                                           new Option( "64x64",     "64x64", true ),
                                                           new Option( "128x128",   "128x128", true),
                                                           new Option( "256x256",   "256x256", true),
                                                           }
                                                       );

    /**
     * Labels are message keys localized at print time, each option gets its own id, and choosing
     * one calls the page script with true.
     */
    public static Select SELECT_MEDIA_TYPE = new Select( getFormName("burn_media_type"), new Option[] {
                                                    new Option( "CD",      "BURN_MEDIA_TYPE_CD",  "up_mt_cd"),
                                                    new Option( "CF",      "BURN_MEDIA_TYPE_CF",  "up_mt_cf"),
                                                    new Option( "DVD",     "BURN_MEDIA_TYPE_DVD", "up_mt_dvd"),
                                                    new Option( "DVD-RAM", "BURN_MEDIA_TYPE_DVDRAM", "up_mt_ram"),
                                                    new Option( "MMC",     "BURN_MEDIA_TYPE_MMC", "up_mt_mmc"),
                                                    new Option( "SD",      "BURN_MEDIA_TYPE_SD",  "up_mt_sd"),
                                                    new Option( "USB",     "BURN_MEDIA_TYPE_USB", "up_mt_usb")
                                                    }, "up_media_type", "onMediaTypeSelected( true )"
                                                 );

    /**
     * Only AsIs carries a style; passing false for displayAsIS means its label is still localized
     * like the others.
     */
    public static Select SELECT_MEDIA_COMPRESSION = new Select( getFormName("burn_compression"), new Option[] {
                                                    new Option( "AsIs",  "BURN_COMPRESSION_ASIS",         "up_mc_asis", "color: GoldenRod;" , /*displayAsIS=*/ false),
                                                    new Option( "JPEG",  "BURN_COMPRESSION_JPEG",         "up_mc_jpeg"),
                                                    new Option( "JP2K",  "BURN_COMPRESSION_JP2K",         "up_mc_jp2k"),
                                                    new Option( "Uncompressed",  "BURN_COMPRESSION_UNCOMPRESSED", "up_mc_uncomp")
                                                    }, "up_media_compression", "onMediaCompressionSelected()"
                                                 );




    /**
     * The file path is USERS_DATA/<user>/preferences.cfg; m_isChanged is the dirty flag checked by
     * save(), and m_debug accumulates a trace that is never cleared.
     */
    String                  m_user;
    String                  m_preferencesFileName;
    IMProperties            m_properties;
    boolean                 m_isChanged;
    StringBuilder           m_debug;

    /**
     * Every known setting is given its default before load(), so getPreference works for all of
     * them even if no file is ever read; m_isChanged stays false, so the seeding alone never
     * causes a write.
     */
    public UserPreferences(String user) {
        m_user = user;
        m_preferencesFileName = IMEnvBase.getEnv("USERS_DATA") + "/" + m_user + "/preferences.cfg";
        m_properties = new IMProperties();

        String name;
        for ( Iterator it = KNOWN_SETTINGS.keySet().iterator(); it.hasNext(); ) {
            name = (String)it.next();
            String value = KNOWN_SETTINGS.get(name).m_defaultValue;
            m_properties.setProperty(name, value);
        }
        m_isChanged = false;

        m_refreshNeeded = false;

        m_debug = new StringBuilder();
    }

    public String getDebug() {
        return m_debug.toString();
    }

    /**
     * One select option whose label is either raw text (displayAsIS) or a message key localized
     * through LocalizedMessage.
     */
    public static class Option {
        String m_id;
        String m_value;
        String m_display;
        String m_style;
        boolean m_displayAsIS = false;
        Option(String value, String display) {
            this( value, display, null, null, /* displayAsIS=*/ false );
        }
        Option(String value, String display, String id) {
            this( value, display, id, null, /* displayAsIS=*/ false  );
        }
        Option(String value, String display, String id, String style, boolean displayAsIS) {
            m_value = value;
            m_display = display;
            m_id = id;
            m_style = style;
            m_displayAsIS = displayAsIS;
        }
        Option(String value, String display, boolean displayAsIS) {
            this( value, display, null, null, displayAsIS );
        }
        public String getValue() {
            return m_value;
        }
        public void setValue(String value) {
            m_value = value;
        }
        public String getDisplay() {
            return m_displayAsIS ? m_display : LocalizedMessage.getSimpleMessage( m_display );
        }
        public void setDisplay(String display) {
            m_display = display;
        }
        /**
         * "selected" is added only when m_value equals the passed value, so a null current value
         * leaves no option selected.
         */
        void print (JspWriter out, String value) throws IOException {
            out.print( "  <option " );
            if ( m_id != null     )    out.print( " id=\""+m_id+"\"" );
            out.print( " value=\"" + m_value + "\"" );
            if ( m_style != null  )    out.print( " style=\"" + m_style + "\"" );
            if ( m_value.equals(value) ) out.print( " selected" );
            out.print( ">" );
            if ( m_displayAsIS )
                out.print( m_display );
            else
                out.print( LocalizedMessage.getSimpleMessage( m_display ) );

            out.println( "</option>" );
        }

    }



    /**
     * With a null formName the cell still appears but holds only a non-breaking space; otherwise a
     * save button is printed whose script submits the form of that name.
     */
    static void guiPrintSaveTD(IMSession session, String formName) throws IOException {
        session.out.print( "<td align=\"right\" style=\"padding-right: 20;\">" );
        if ( formName == null ) {
            session.out.print( "&nbsp;" );
        }
        else {
            session.out.print(
               JSHelper.getJsButtonLink(
                  session,
                  "self.document." + formName + ".submit();",
                  "saveButton",
                  0,
                  0,
                  LocalizedMessage.getSimpleMessage("ALT_TEXT_SAVE")));
        }
        session.out.println( "</td>" );
    }

    /**
     * The page name is HTML-encoded, and the notification cell is emitted only when a notification
     * is given.
     */
    public static void guiPrintPageHeaderRow(IMSession session, String pageName, String formName, SaveNotification notification) throws IOException {
        session.out.println("<tr>");
        session.out.println(" <td class=\"BgShadow\" colspan=2><br>");
        session.out.println( "  <TABLE border=0 width=\"100%\" cellspacing=0 cellpadding=0><tr>");
        session.out.print( "<td><font size=4>&nbsp;&nbsp;" );
        session.out.print( Helper.htmlEncode(pageName) );
        session.out.println( "</font></td>" );
        if ( notification != null ) {
            session.out.print( "<td>" );
            notification.print (session.out);
            session.out.print( "</td>" );
        }
        guiPrintSaveTD(session, formName);
        session.out.println( "  </tr></table>" );
        session.out.println(" <br></td>");
        session.out.println( "</tr>");
    }

    public static void guiPrintPageFooterRow(IMSession session, String formName ) throws IOException {
        session.out.println("<tr>");
        session.out.println(" <td class=\"BgShadow\" colspan=2><br>");
        session.out.println( "  <TABLE border=0 width=\"100%\" cellspacing=0 cellpadding=0><tr>");
        guiPrintSaveTD(session, formName);
        session.out.println( "  </tr></table>" );
        session.out.println(" <br></td>");
        session.out.println( "</tr>");
    }

    /**
     * The header text is written without encoding, so callers must pass text that is already safe
     * as HTML.
     */
    public static void guiPrintSectionHeaderRow(IMSession session, String header) throws IOException {
        session.out.println( "<tr>" );
        session.out.print( "  <td colspan=2 style=\"padding-left: 5;\"><b>" );
        session.out.print( header );
        session.out.print( ":</b></td>" );
        session.out.println( "</tr>" );
    }

    /**
     * Wraps a single element into an array for the overload below.
     */
    public static void guiPrintSettingRow(IMSession session, String name, Elem select, String value)  throws IOException {
        guiPrintSettingRow( session, name, new Elem[] { select }, value );
    }

    /**
     * Every element is printed with the same current value, and the label is written without
     * encoding.
     */
    public static void guiPrintSettingRow(IMSession session, String name, Elem[] els, String value) throws IOException {
        session.out.println( "<tr>" );
        session.out.print( " <td class=\"BgMedDark\" style=\"white-space: nowrap; padding-left: 15;\" width=\"35%\">" );
        session.out.print( name );
        session.out.println(" </td>" );
        session.out.println(" <td align=\"left\" class=\"BgContrast\" style=\"white-space: nowrap; padding-left: 15;\">" );
        for ( int i=0; i<els.length; ++i ) {
            els[i].print(session.out, value);
        }
        session.out.println("</td>" );
        session.out.println( "</tr>" );
    }

    /**
     * Runs three independent steps, each in its own try so that a failure in one is ignored and
     * does not stop the next. Step one moves the quickview.rec size into qv_thumbnail_size,
     * deletes and proliferates that file, and saves. Step two copies global burn defaults from
     * CD_VAR/dcmmkdir.cfg but does not save by itself; those values reach disk only through a
     * later save(). Step three moves default_page out of settings.cfg.
     */
    void checkAndConvertLegacy() {
        // if no preference file exist, check and convert legacy preferences

        try { // quickview.rec
            File convertFrom = new File( IMEnvBase.getEnv("USERS_DATA") + "/" + m_user + "/quickview.rec" );
            if ( convertFrom.exists() ) {       // convert
                IMProperties qvProps = new IMProperties();
                qvProps.recRead( convertFrom.getAbsolutePath() );
                String size = qvProps.getProperty( "cSet" );

                if ( size != null ) {
                    setPreference("qv_thumbnail_size", size);
                }
                // delete and distribute
                convertFrom.delete();
                DotcomToolbox.proliferateFile(IMEnvBase.getEnv("USERS_DATA") + "/" +  m_user + "/quickview.rec");
                save();
            }
        }
        catch ( Throwable t ) {
        }

        try { // dcmmkdir.cfg -- set global media burning defaults
            IMProperties globalBurnProps = new IMProperties();
            globalBurnProps.recRead( IMEnvBase.getEnv("CD_VAR") + "/dcmmkdir.cfg");
            setPreference("burn_add_viewer", globalBurnProps.getProperty("ADDVIEWER_CHECKED", "true") );
            setPreference("burn_omit_sr",    globalBurnProps.getProperty("OMITSR_CHECKED", "false") );
            setPreference("burn_media_type", globalBurnProps.getProperty("MEDIA_TYPE", "CD") );
            String compression = globalBurnProps.getProperty("COMPRESSION");
            if ( compression == null ) {
                // Without a COMPRESSION entry the choice falls back to the old checkbox:
                // UNCOMPRESS_CHECKED "true" or missing gives Uncompressed, and e.g. "false" gives
                // AsIs.
                compression =  "true".equals( globalBurnProps.getProperty("UNCOMPRESS_CHECKED", "true") ) ? "Uncompressed" : "AsIs";
            }
            setPreference("burn_compression",  compression);
        }
        catch ( Throwable t ) {
        }

        try { // legacy settings.cfg -- read default_page preference
            IMProperties userSettings = new IMProperties();
            String fileName = IMEnvBase.getEnv("USERS_DATA") + "/" + m_user + "/settings.cfg";
            userSettings.recRead(fileName);
            setPreference( "default_page", userSettings.getProperty("default_page", LocalizedMessage.getEnglishMessage("tabWorkList")));
            // Saved before the key is removed and the legacy file rewritten, so default_page is
            // moved into the preferences rather than copied, and later runs do not re-read it.
            save();
            userSettings.remove("default_page");
            userSettings.recWrite(fileName);
        }
        catch ( Throwable t ) {
        }
    }

    /**
     * If the preferences file does not exist, the legacy migration runs instead of a read and the
     * defaults plus migrated values stay in memory. Once a save has created the file, later loads
     * just read it.
     */
    public void load() {
        if (!new File(m_preferencesFileName).exists()) {
            checkAndConvertLegacy();
            return;
        }
        m_properties.recRead(m_preferencesFileName);
    }

    /**
     * Calling save with no effective change only logs; e.g. setting a preference to its current
     * value leaves m_isChanged false, so nothing is written or proliferated.
     */
    public void save() {
        if (!m_isChanged) {
            m_debug.append(" NOT CHANGED\n");
            return;
        }

        m_debug.append(" SAVING " + m_preferencesFileName + "\n");
        m_properties.recWrite(m_preferencesFileName);
        DotcomToolbox.proliferateFile(m_preferencesFileName);
        m_isChanged = false;
    }

    /**
     * A null lookup is treated as an unknown name; because the constructor seeds every
     * KNOWN_SETTINGS key, those names return at least their default.
     */
    public String getPreference(String name) {
        String value = m_properties.getProperty(name);
        if ( value == null ) {
            throw new IllegalArgumentException("Unrecognized preference: "+name);
        }

        return value;
    }

    /**
     * The debug line is appended before the null check, so a rejected null still shows up in the
     * trace.
     */
    public void setPreference(String name, String value) {
        m_debug.append("Setting ["+name+"] to ["+value+"]\n");
        if ( value == null ) {
            throw new NullPointerException("Null value was provided for "+name+" preference");
        }
        String oldValue = (String) m_properties.setProperty(name, value);
        m_debug.append("Previous value of  ["+name+"] was ["+oldValue+"]\n");
        // The dirty flag is sticky and set only on a real difference; e.g. language "system" to
        // "en" sets both this flag and m_refreshNeeded, while "system" to "system" sets neither. A
        // key with no previous value (old value null) always counts as a change.
        m_isChanged = m_isChanged || !value.equals(oldValue);

        m_refreshNeeded = m_refreshNeeded || ( !value.equals(oldValue) && "language".equals(name) );

        m_debug.append("is changed: " + m_isChanged + " \n");
    }


    /**
     * Reads the request parameter named by the setting's form name. If the parameter is present,
     * its value is applied. If it is absent, m_formNull is applied when set; e.g. a missing
     * burn_add_viewer parameter becomes "false", while a missing qv_thumbnail_size parameter
     * leaves the value unchanged.
     */
    void processFormElement(IMSession session, String key) {
        m_debug.append("Process Form Element "+key);
        SettingInfo info = KNOWN_SETTINGS.get(key);
        if ( info == null ) {
            throw new IllegalArgumentException("Unrecognized preference: "+key);
        }

        String paramName = info.m_formName;
        m_debug.append("  Checking "+ key +" [" + paramName + "]\n");
        String value = session.request.getParameter( paramName );
        m_debug.append("  New value for "+key+" [" + paramName + "] : [" + value + "]" + "\n");
        if ( value != null )
            setPreference(key, value);
        else if ( info.m_formNull != null )
            setPreference(key, info.m_formNull);
        m_debug.append("\n");
    }

    /**
     * Visits every known setting in alphabetical order and always returns true; it only updates
     * memory, so the caller must call save() to persist.
     */
    public boolean processForm(IMSession session) {
        String key;
        for ( Iterator it = KNOWN_SETTINGS.keySet().iterator(); it.hasNext(); ) {
            key = (String)it.next();
            processFormElement(session, key);
        }
        return true;
    }

    /**
     * Handles only the listed keys; an unknown key throws IllegalArgumentException partway
     * through, leaving the keys already processed applied but unsaved.
     */
    public boolean processForm(IMSession session, String[] keys) {
        for (int i=0; i<keys.length; ++i) {
            processFormElement(session, keys[i] );
        }
        return true;
    }
}
