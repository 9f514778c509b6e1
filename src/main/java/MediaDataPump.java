import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class functions as a pump for pumping data
 * to the client. It will stream data from a database
 * to a Web Client.
 * <P>
 * It has been designed to be independent of the
 * Media DataType. It is the clients responsibility
 * to know how to handle the mimetype.
 * </P>
 * <P>
 * A request to this URL contains these parameters:
 * <OL>
 * <LI><B>uid</B> is the rowid of the record to fetch.
 *      If it is missing, the record is looked up through
 *      the <B>whereClause</B> column and the
 *      <B>fileName</B> value instead.
 * </LI>
 * <LI><B>accessor</B> is the rough equivalent
 *      of the Media Type. It ends up being the part
 *      that goes inside the typed context attribute
 *  </LI>
 * <LI><B>dataSrc</B> is the logical source of
 *      the data, usually the table from which
 *      the record will be fetched (for eg.)
 * </LI>
 * </OL>
 *
 */
public class MediaDataPump extends HttpServlet
  implements LogWriter
{
  /**
   * One handler is shared by every request. It is set once in init and closed in destroy.
   */
  private OracleDBHandler m_dbHdlr;
  private String m_szDebug;

  /**
   * The Servlet Init Method that is run everytime the servlet is
   * initialized. Reads the DEBUG setting and sets up the
   * database handler from the servlet config.
   */
  public void init ( ServletConfig conf )
         throws ServletException
  {
    super.init(conf);

    // Failures here are logged and rethrown, so the container does not put the servlet in
    // service.
    try
    {
      // A missing DEBUG parameter leaves this null, which DEBUG treats as off.
      m_szDebug = conf.getInitParameter( "DEBUG" );

      m_dbHdlr = new OracleDBHandler( this );
      m_dbHdlr.init( conf );
    }
    catch( Exception xc )
    {
      xc.printStackTrace();
      LOG( "From Pump.init, Entered Exception Handler" );
      LOG( "Exception is " + xc );
      throw new ServletException( xc );
    }
  }

  /**
   * Handles GET requests by pumping the requested media data.
   */
  public void doGet ( HttpServletRequest request,
                      HttpServletResponse response )
         throws ServletException,
                java.io.IOException
  {
    try
    {
      // A new handler is made per request because it keeps the request, response and connection in
      // fields, while this servlet instance serves every thread.
      MediaDataPumpClientHandler clienthandler
           = new MediaDataPumpClientHandler( this );
      clienthandler.setProperties( request, response,
                                   m_dbHdlr.getConnection() );
      clienthandler.run();
    }
    catch ( Exception e )
    {
      // Errors are only logged; nothing is rethrown to the container.
      LOG( "\nMediaFinderDataPump.doGet, Entered Exception Handler. \n" +
           "Request was:" + request.getRequestURI() + "\n" +
           "Query   was:" + request.getQueryString() );
    }
  }

  /**
   * destroy is run to clean up like close all db connections.
   */
  public void destroy ()
  {
    // don't call the super's destroy
    // no other cleanup is required.
    try
    {
      m_dbHdlr.closeAll();
    }
    catch ( Exception xc )
    {
      LOG( "From Pump.destroy, Entered Exception Handler" );
      LOG( "Exception is " + xc );
    }
  }

  /**
   * Encodes spaces, '+' and '/' for use in a URL query string.
   *
   * @param str ( String )
   * @return String
   */
  public static String stringToUrlGetString ( String str )
  {
    int i;
    char ch;
    StringBuffer sb = new StringBuffer();

    // Example: "a b/c+d" becomes "a+b%2Fc%2Bd". A literal '+' is written as %2B so it is not read
    // back as a space.
    for ( i = 0; i < str.length(); i++ )
    {
      ch = str.charAt( i );

      switch ( ch )
      {
        case '/':
          sb.append( "%2F" );
          break;
        case '+':
          sb.append( "%2B" );
          break;
        case ' ':
          sb.append( '+' );
          break;
        default:
          sb.append( ch );
      }
    }

    return sb.toString();
  }

  /**
   * Decodes '+' and "%2B" from a URL query string.
   *
   * @param str ( String )
   * @return String
   */
  public static String urlGetStringToString ( String str )
  {
    int i;
    char ch;
    StringBuffer sb = new StringBuffer();

    // Only "%2B" is decoded, and case-sensitively; "%2F" and "%2b" are kept as they are. Example:
    // "a+b%2Bc" becomes "a b+c".
    for ( i = 0; i < str.length(); i++ )
    {
      ch = str.charAt( i );

      switch ( ch )
      {
        case '%':
          if ( str.regionMatches( false, i, "%2B", 0, 3 ) )
          {
            sb.append( '+' );
            // Together with the loop step, this moves past all three characters of "%2B".
            i += 2;
          }
          else
          {
            sb.append( ch );
          }

          break;
        case '+':
          sb.append( " " );
          break;
        default:
          sb.append( ch );
      }
    }

    return sb.toString();
  }

  /**
   * Writes a message to the error log.
   *
   * @param szMessage ( String )
   */
  public void LOG ( String szMessage )
  {
    System.err.println( "[LOG] " + szMessage );
  }

  /**
   * Writes a debug message when DEBUG is set to YES.
   *
   * @param szMessage ( String )
   */
  public void DEBUG ( String szMessage )
  {
    // No DEBUG setting means debugging is off.
    if ( m_szDebug == null )
    {
      return;
    }

    if ( m_szDebug.equalsIgnoreCase( "YES" ) )
    {
      LOG( " <DEBUG> " + szMessage );
    }
  }
}
