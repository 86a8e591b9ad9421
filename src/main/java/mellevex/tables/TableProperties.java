package mellevex.tables;

/**
 * Properties of a table.
 */
public class TableProperties extends java.util.Properties {

    private static final long serialVersionUID = 1L;
}
