package mellevex.types.number;

import java.math.BigDecimal;

/**
 * Column type of numbers.
 */
public class IMTypeNumber {

    /**
     * Filters on a range "low:high"; either side may be empty.
     * @param fieldName the column
     * @param value     the range
     * @return          " AND fieldName &gt;= low AND fieldName &lt;= high" for the sides given, or
     *                  bracketed text when a side is not a number
     */
    public static String filterSQLClauseANDNum(final String fieldName, final String value) {
        final int colon = value.indexOf(':');
        final String[] bounds = {value.substring(0, colon).trim(), value.substring(colon + 1).trim()};
        final String[] operators = {" >= ", " <= "};
        final StringBuilder sql = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            if (bounds[i].length() > 0) {
                try {
                    sql.append(" AND ").append(fieldName).append(operators[i]).append(new BigDecimal(bounds[i]).toPlainString());
                } catch (final NumberFormatException e) {
                    return "[ not a number at FilNum ]";
                }
            }
        }
        return sql.toString();
    }
}
