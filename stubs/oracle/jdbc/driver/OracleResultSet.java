/*
 * Stand-in for the result set type of the database server's JDBC driver, which cannot be had
 * here. OracleDriver hands out every query result as one of these over PostgreSQL's.
 */
package oracle.jdbc.driver;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BLOB;

/**
 * Declares only getBLOB, whereas the driver's OracleResultSet adds many more getters for Oracle
 * types.
 */
public interface OracleResultSet extends ResultSet
{
  public BLOB getBLOB ( int columnIndex ) throws SQLException;
}
