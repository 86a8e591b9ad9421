package mellevex.util;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * A form element of the preferences page.
 */
public abstract class Elem {

    abstract void print(JspWriter out, String value) throws IOException;
}
