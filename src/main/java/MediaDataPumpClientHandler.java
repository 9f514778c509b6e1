import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdbc.driver.OracleResultSet;
import oracle.sql.BLOB;

/**
 * Handles a single data pump request: reads the media record
 * from the database and streams it to the client.
 *
 */
public class MediaDataPumpClientHandler
{
  /**
   * This table alias is used in both queries, and column paths are built as alias plus accessor.
   */
  static private final String m_szTableVar = "S";
  private String m_szRowID;
  private String m_szAccessor;
  private String m_szDataSrc;
  private String m_szWhereClause ;
  private String m_szTopImgFileName;
  private HttpServletRequest m_request;
  private HttpServletResponse m_response;
  private Connection m_conn;
  private MediaDataPump m_host;

  /**
   * MediaDataPumpClientHandler Constructor method
   *
   * @param host ( MediaDataPump )
   */
  public MediaDataPumpClientHandler ( MediaDataPump host )
  {
    m_host = host;
  }

  /**
   * Sets the request, response and connection to work with.
   *
   * @param request ( HttpServletRequest )
   * @param response ( HttpServletResponse )
   * @param conn ( Connection )
   */
  public void setProperties ( HttpServletRequest request,
                              HttpServletResponse response, Connection conn )
  {
    m_request = request;
    m_response = response;
    m_conn = conn;
  }

  /**
   * This method hooks all the method together and does the pump
   * activities. It reads the request parameters and pumps either
   * the top image (when no uid is given) or the media data.
   */
  public void run ()
  {
    try
    {
      m_szRowID = m_request.getParameter( "uid" );
      // The leading dot lets the accessor follow the alias directly, so accessor=photo gives
      // S.photo.mimeType. A missing accessor becomes ".null".
      m_szAccessor = "." + m_request.getParameter( "accessor" );
      m_szDataSrc = m_request.getParameter( "dataSrc" );

      System.err.println( "%%%% In Run, szRowid " + m_szRowID +
                          " Accessor " + m_szAccessor +
                          " dataSrc " + m_szDataSrc );

      // With no uid, the row is found by matching the whereClause column against fileName.
      boolean bTopImage = m_szRowID == null;

      if ( bTopImage )
      {
        m_szWhereClause = m_request.getParameter( "whereClause" );
        m_szTopImgFileName = m_request.getParameter( "fileName" );
      }

      pumpData( bTopImage );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      m_host.LOG( "\nMediaDataPumpClientHandler.pump, Entered Exception Handler. \n" +
                  "Request was:" + m_request.getRequestURI() + "\n" +
                  "Query   was:" + m_request.getQueryString() );
      // dont rethrow the exception, just log and return.
    }
  }

  /**
   * Streams the media data of the selected record from the
   * database over to the client.
   *
   * @param bTopImage ( boolean )
   * @exception SQLException
   * @exception IOException
   */
  private void pumpData ( boolean bTopImage )
         throws SQLException, IOException
  {
    // These three values are spliced into the SQL text, so they must pass isSqlName first. Only
    // the rowid or file name is bound as a parameter.
    if ( !isSqlName( m_szAccessor ) || !isSqlName( m_szDataSrc ) ||
         ( bTopImage && !isSqlName( m_szWhereClause ) ) )
    {
      m_host.LOG( "In DataPump clienthandler- Warning: Invalid query parameters" );
      return;
    }

    // The read buffer is 32768 bytes for the top image and 1048576 bytes for media data.
    int iMaxBuffer = bTopImage ? 32768 : 1048576;
    String szQuery = bTopImage ? buildTopImageQuery() : buildMediaQuery();
    String fname = bTopImage ? m_szTopImgFileName : m_szRowID;
    System.err.println( "\nIn PUMPDATA szQuery = " + szQuery );
    System.err.println( "file_name is " + fname );

    PreparedStatement ps = null;
    ResultSet rs = null;
    InputStream is = null;
    OutputStream os = null;

    try
    {
      ps = m_conn.prepareStatement( szQuery );
      ps.setString( 1, fname );
      rs = ps.executeQuery();

      // since we expect to get one single row.
      if ( rs.next() )
      {
        // Column order follows the built queries: column 1 is the mime type and column 2 is the
        // BLOB.
        String szMimeType = rs.getString( 1 );
        BLOB cdata = ( ( OracleResultSet )rs ).getBLOB( 2 );
        int iContentLength = ( int )cdata.length();

        m_host.DEBUG( "szMimeType: " + szMimeType );
        m_host.DEBUG( "iContentLength: " + iContentLength );

        // Type and length are set before getOutputStream is used, while the headers can still
        // change.
        m_response.setContentType( szMimeType );
        m_response.setContentLength( iContentLength );

        is = cdata.getBinaryStream();

        os = m_response.getOutputStream();

        int iBytesRead = 0;
        int iBytesWritten = 0;
        byte[] buffer = new byte[iMaxBuffer];

        // Reading goes on until the counted bytes reach the BLOB length taken above.
        while ( iBytesRead < iContentLength )
        {
          m_host.DEBUG( "Content length = " + iBytesRead );

          iBytesWritten = is.read( buffer, 0, iMaxBuffer );

          iBytesRead += iBytesWritten;
          os.write( buffer, 0, iBytesWritten );
        }
      }
      else
      {
        m_host.LOG( "In DataPump clienthandler- Warning: No Data Found" );
        System.err.println( "[LOG ***]In DataPump clienthandler- Warning: No Data Found" );
        ps.close();
      }
    }
    finally
    {
      // Streams are closed before the result set and statement. An IOException here is only
      // debug-logged and does not stop the result set and statement from closing.
      try
      {
        if ( is != null )
        {
          is.close();
        }

        if ( os != null )
        {
          os.close();
        }
      }
      catch ( IOException ioe )
      {
        m_host.DEBUG( "MediaFinderClientHandler.pump. Error closing i/o streams." );
      }

      if ( rs != null )
      {
        rs.close();
      }

      if ( ps != null )
      {
        ps.close();
      }
    }
  }

  // Only plain identifier characters may be spliced into the SQL text.
  private static boolean isSqlName ( String sz )
  {
    // String.valueOf turns null into "null", which passes, and the empty string passes too.
    // Spaces, quotes and operators fail.
    return String.valueOf( sz ).matches( "[A-Za-z0-9_$#.]*" );
  }

  /**
   * This method sets up the query that brings the media data
   * of the record with the given rowid.
   *
   * @return String
   */
  private String buildMediaQuery ()
  {
    // Example: accessor ".photo" with dataSrc "movies" gives "SELECT S.photo.mimeType ,
    // S.photo.source.localData FROM movies S  WHERE S.rowid = ? ".
    StringBuffer sb = new StringBuffer( "SELECT " );

    sb.append( m_szTableVar ).append( m_szAccessor ).append( ".mimeType , " );
    sb.append( m_szTableVar ).append( m_szAccessor ).append( ".source.localData" );

    sb.append( " FROM " );
    sb.append( m_szDataSrc );
    sb.append( " " ).append( m_szTableVar ).append( " " );

    sb.append( " WHERE " );
    sb.append( m_szTableVar ).append( ".rowid = ? " );

    return sb.toString();
  }

  /**
   * This method sets up the query that brings the top image,
   * matched on the column given by the where clause.
   *
   * @return String
   */
  private String buildTopImageQuery ()
  {
    StringBuffer sb = new StringBuffer( "SELECT " );

    sb.append( m_szTableVar ).append( m_szAccessor ).append( ".mimeType , " );
    sb.append( m_szTableVar ).append( m_szAccessor ).append( ".source.localData" );

    sb.append( " FROM " );
    sb.append( m_szDataSrc );
    sb.append( " " ).append( m_szTableVar ).append( " " );

    sb.append( " WHERE " );
    // Example: whereClause "name" gives " WHERE S.name= ? ", and fileName is bound to the
    // placeholder.
    sb.append( m_szTableVar ).append( "." ).append( m_szWhereClause ).append( "= ? " );

    return sb.toString();
  }
}
