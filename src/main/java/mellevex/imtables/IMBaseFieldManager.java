package mellevex.imtables;

/**
 * Manages the fields of a table; handed to the column types' field methods.
 */
public class IMBaseFieldManager {
}
