package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Logging, text and encoding helpers.
 */
public class Helper {

    /**
     * Writes an error to System.err.
     * @param msg   the error
     */
    public static void ERRORLOG(final String msg) {
        System.err.println(msg);
    }

    /**
     * Writes an error to System.err.
     * @param where where it happened
     * @param msg   the error
     */
    public static void ERRORLOG(final String where, final String msg) {
        System.err.println(where + ": " + msg);
    }

    /**
     * Writes a debug line to System.err when setting DEBUG is "true".
     * @param where where it happened
     * @param msg   the text
     */
    public static void DEBUG(final String where, final String msg) {
        if ("true".equals(IMEnvBase.getEnv("DEBUG"))) {
            ERRORLOG(where, msg);
        }
    }

    /**
     * @param t the throwable
     * @return  its stack trace as text
     */
    public static String toString(final Throwable t) {
        final StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * @param path  file path
     * @return      the file's text, or null when it can't be read
     */
    public static String readTextFile(final String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            return null;
        }
    }

    /**
     * @param text  elements separated by ',', each URL-encoded
     * @return      the decoded elements
     */
    public static List<String> decomposeEncodedList(final String text) {
        final List<String> list = new ArrayList<String>();
        for (final String element : text.split(",")) {
            list.add(URLDecoder.decode(element, StandardCharsets.UTF_8));
        }
        return list;
    }

    /**
     * @param s text, may be null
     * @return  the text with &amp; &lt; &gt; &quot; and ' escaped; "" for null
     */
    public static String htmlEncode(final String s) {
        return htmlEncode(s, false);
    }

    /**
     * @param s         text, may be null
     * @param nbsp      whether spaces become &amp;nbsp;
     * @return          the text with &amp; &lt; &gt; &quot; and ' escaped; "" for null
     */
    public static String htmlEncode(final String s, final boolean nbsp) {
        if (s == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (final char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case ' ': sb.append(nbsp ? "&nbsp;" : " "); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param s text
     * @return  the text URL-encoded in UTF-8
     */
    public static String URLEncode(final String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
