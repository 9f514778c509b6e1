/*
 * Stand-in for the BLOB type of the database server's JDBC driver, which cannot be had here.
 * It holds the bytes of a media column, as OracleResultSet.getBLOB reads them from PostgreSQL.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Keeps all the bytes in memory, unlike the driver's BLOB, a locator whose bytes are read from the
 * server on demand.
 */
public class BLOB
{
  private byte[] m_bytes;

  public BLOB ( byte[] bytes )
  {
    m_bytes = bytes;
  }

  public long length ()
  {
    return m_bytes.length;
  }

  public InputStream getBinaryStream ()
  {
    return new ByteArrayInputStream( m_bytes );
  }
}
