package mellevex.types.enumeration;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the column types whose values are codes from a fixed list.
 */
public abstract class IMTypeEnum {

    /**
     * @return  the codes of this type, in display order
     */
    public abstract String[] enumValues();

    /**
     * Filters on one code, or several separated by ','. Only codes of enumValues() reach the SQL.
     * @param fieldName the column
     * @param value     the codes
     * @return          " AND fieldName IN (codes)", or bracketed text when no code is known
     */
    public String filterSQLClauseAND(final String fieldName, final String value) {
        final List<String> known = Arrays.asList(enumValues());
        final StringBuilder codes = new StringBuilder();
        for (final String code : value.split(",")) {
            if (known.contains(code.trim())) {
                codes.append(codes.length() == 0 ? "" : ",").append("'").append(code.trim()).append("'");
            }
        }
        if (codes.length() == 0) {
            return "[ no known value at FilEnum ]";
        }
        return " AND " + fieldName + " IN (" + codes + ")";
    }

    /**
     * @param s text, may be null
     * @return  the text escaped for a single-quoted JavaScript string; "" for null
     */
    protected static String jsConvert(final String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * @param req   the request
     * @param name  field name
     * @param part  part of the field
     * @return      the parameter <code>name_part</code>
     */
    protected static String getParameterValue(final HttpServletRequest req, final String name, final String part) {
        return req.getParameter(name + "_" + part);
    }
}
