package mellevex.util;

import mellevex.imsession.IMSession;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * JavaScript pieces of pages.
 */
public class JSHelper {

    /**
     * Writes a script element that loads a script.
     * @param out   writer of the page
     * @param src   URL of the script
     * @throws IOException when writing fails
     */
    public static void printJsInclude(final JspWriter out, final String src) throws IOException {
        out.println("<script type=\"text/javascript\" src=\"" + Helper.htmlEncode(src) + "\"></script>");
    }

    /**
     * Returns a link that runs a script when clicked.
     * @param is        current session
     * @param script    the script to run
     * @param name      name of the link
     * @param width     width in pixels, set when above 0
     * @param height    height in pixels, set when above 0
     * @param text      text of the link
     * @return          HTML of the link
     */
    public static String getJsButtonLink(final IMSession is, final String script, final String name,
            final int width, final int height, final String text) {
        final String style = (width > 0 ? " width: " + width + "px;" : "") + (height > 0 ? " height: " + height + "px;" : "");
        return "<a name=\"" + Helper.htmlEncode(name) + "\" href=\"#\"" + (style.isEmpty() ? "" : " style=\"" + style.trim() + "\"") + " onclick=\""
                + Helper.htmlEncode(script) + " return false;\">" + Helper.htmlEncode(text) + "</a>";
    }
}
