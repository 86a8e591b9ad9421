package mellevex.imtables;

import mellevex.tables.Result;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The studies of a patient that are relevant to a study.
 */
public class RelevantResult extends Result {

    /**
     * @param rs    the studies; read at once and closed
     * @throws SQLException when reading fails
     */
    public RelevantResult(final ResultSet rs) throws SQLException {
        super(rs);
    }
}
