/*
 * Stand-in for the JDBC driver of the database server the code was written for, which cannot
 * be had here. It accepts the ORCL_DRIVER URL form jdbc:oracle:thin:@HOST:PORT:DATABASE and
 * hands every call on to a PostgreSQL connection to that host, port and database. The SQL text
 * is translated on the way (see translate); the types and text search functions it relies on
 * are in stubs/mediatypes.sql.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.BLOB;

public class OracleDriver implements Driver
{
  private static final String URL_PREFIX = "jdbc:oracle:thin:@";
  private static final Pattern LITERAL = Pattern.compile( "'(?:[^']|'')*'" );
  private static final Pattern ATTRIBUTE_PATH =
    Pattern.compile( "\\b([A-Za-z_]\\w*\\.[A-Za-z_]\\w*)((?:\\.[A-Za-z_]\\w*)+)" );
  private static final Pattern CONTAINS =
    Pattern.compile( "CONTAINS\\s*\\(\\s*([^,]+?)\\s*,[^,]*,\\s*(\\d+)\\s*\\)",
                     Pattern.CASE_INSENSITIVE );

  public Connection connect ( String url, Properties info ) throws SQLException
  {
    if ( !acceptsURL( url ) )
    {
      return null;
    }

    // Only the HOST:PORT:DATABASE form is understood here, while the real driver also takes other
    // URL forms such as //host:port/service, which this split would misread.
    String[] hostPortDb = url.substring( URL_PREFIX.length() ).split( ":" );
    // stringtype=unspecified: a string bound to a number column compares as on the original
    // server. autosave=always: a failed statement does not spoil the later ones of a
    // connection that runs with auto-commit off and is never committed.
    String pgUrl = "jdbc:postgresql://" + hostPortDb[0] + ":" + hostPortDb[1] + "/" +
                   hostPortDb[2] + "?stringtype=unspecified&autosave=always";

    return ( Connection )wrap( new org.postgresql.Driver().connect( pgUrl, info ),
                               Connection.class );
  }

  public boolean acceptsURL ( String url )
  {
    return url != null && url.startsWith( URL_PREFIX );
  }

  public DriverPropertyInfo[] getPropertyInfo ( String url, Properties info )
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion ()
  {
    // A fixed version 1.0, unlike the real driver, which reports its own release numbers.
    return 1;
  }

  public int getMinorVersion ()
  {
    return 0;
  }

  public boolean jdbcCompliant ()
  {
    return false;
  }

  public Logger getParentLogger () throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }

  // Hands each call on to the PostgreSQL object, translating the SQL text of prepareStatement
  // and execute*, and wrapping the statements and result sets it gives back.
  private static Object wrap ( final Object target, Class type )
  {
    return Proxy.newProxyInstance( OracleDriver.class.getClassLoader(), new Class[] { type },
      new InvocationHandler()
      {
        public Object invoke ( Object proxy, Method method, Object[] args ) throws Throwable
        {
          String name = method.getName();

          if ( name.equals( "getBLOB" ) )
          {
            // Reads the whole column into memory at once, whereas the real driver's getBLOB
            // returns a locator whose bytes are fetched from the server as they are read.
            return new BLOB( ( ( ResultSet )target ).getBytes( ( ( Integer )args[0] ).intValue() ) );
          }

          if ( args != null && args.length > 0 && args[0] instanceof String &&
               ( name.equals( "prepareStatement" ) || name.startsWith( "execute" ) ) )
          {
            args[0] = translate( ( String )args[0] );
          }

          Object ret;

          try
          {
            ret = method.invoke( target, args );
          }
          catch ( InvocationTargetException e )
          {
            throw e.getCause();
          }

          if ( ret instanceof ResultSet )
          {
            return wrap( ret, OracleResultSet.class );
          }

          if ( ret instanceof PreparedStatement )
          {
            return wrap( ret, PreparedStatement.class );
          }

          if ( ret instanceof Statement )
          {
            return wrap( ret, Statement.class );
          }

          return ret;
        }
      } );
  }

  /**
   * Translates the SQL text outside its string literals: an attribute path
   * alias.column.attribute becomes (alias.column).attribute, and SCORE(n) becomes
   * SCORE(column, n) with the column of the statement's CONTAINS(column, query, n), whose
   * query the SQL side keeps per label.
   */
  static String translate ( String sql )
  {
    Vector literals = new Vector();
    StringBuffer sb = new StringBuffer();
    Matcher m = LITERAL.matcher( sql );

    while ( m.find() )
    {
      m.appendReplacement( sb, "'" + literals.size() + "'" );
      literals.addElement( m.group() );
    }

    m.appendTail( sb );

    String szSql = ATTRIBUTE_PATH.matcher( sb.toString() ).replaceAll( "($1)$2" );

    for ( m = CONTAINS.matcher( szSql ); m.find(); )
    {
      szSql = szSql.replaceAll( "(?i)\\bSCORE\\s*\\(\\s*" + m.group( 2 ) + "\\s*\\)",
        Matcher.quoteReplacement( "SCORE(" + m.group( 1 ) + ", " + m.group( 2 ) + ")" ) );
    }

    sb = new StringBuffer();
    m = Pattern.compile( "'(\\d+)'" ).matcher( szSql );

    while ( m.find() )
    {
      m.appendReplacement( sb, Matcher.quoteReplacement(
        ( String )literals.elementAt( Integer.parseInt( m.group( 1 ) ) ) ) );
    }

    m.appendTail( sb );

    return sb.toString();
  }
}
