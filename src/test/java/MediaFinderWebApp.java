/*
 * Base for the HTTP tests: loads the sample data, serves the web application on an embedded Jetty,
 * and offers helpers for direct SQL, GET, form POST and regex extraction. start does its work once
 * per JVM, keyed on the static context, so every test class may call it from @BeforeClass. It also
 * sets finder and pump, from which subclasses build their URLs.
 */
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Serves src/main/webapp, as its web.xml joins it, on an embedded Jetty, against the mediafinder
 * database that the README's test command prepares, after loading src/test/resources/sample.sql.
 */
public class MediaFinderWebApp
{
  static WebAppContext context;
  static String finder, pump;
  private static HttpClient client = HttpClient.newHttpClient();

  static void start () throws Exception
  {
    // A second call keeps the running server and does not reload sample.sql.
    if ( context != null )
    {
      return;
    }

    sql( new String( Files.readAllBytes( Paths.get( "src/test/resources/sample.sql" ) ) ) );
    // Port 0 lets the system pick a free port, which is read back below to build the URLs.
    Server server = new Server( 0 );
    context = new WebAppContext( "src/main/webapp", "/" );
    server.setHandler( context );
    server.start();
    String base = "http://localhost:" +
                  ( ( ServerConnector )server.getConnectors()[0] ).getLocalPort() + "/mediafinder/";
    finder = base + "MediaFinder";
    pump = base + "MediaDataPump";
  }

  // Restarts the web application, so that the servlets load ServletProps again.
  static void restart () throws Exception
  {
    // Stopping and starting the context keeps the server and its port, so finder and pump stay
    // valid.
    context.stop();
    context.start();
  }

  static Connection connect () throws Exception
  {
    return DriverManager.getConnection( "jdbc:postgresql://localhost:5432/mediafinder", "postgres", "" );
  }

  static void sql ( String szSql ) throws Exception
  {
    try ( Connection conn = connect(); Statement st = conn.createStatement() )
    {
      st.execute( szSql );
    }
  }

  // The first column of the first row.
  static Object value ( String szSql ) throws Exception
  {
    try ( Connection conn = connect(); Statement st = conn.createStatement();
          ResultSet rs = st.executeQuery( szSql ) )
    {
      // A query with no row fails the test, naming the SQL.
      assertTrue( szSql, rs.next() );
      return rs.getObject( 1 );
    }
  }

  static HttpResponse<byte[]> fetch ( String url ) throws Exception
  {
    return client.send( HttpRequest.newBuilder( URI.create( url ) ).build(),
                        HttpResponse.BodyHandlers.ofByteArray() );
  }

  static String get ( String url ) throws Exception
  {
    // ISO-8859-1 maps every byte to one character, so no byte of the page is lost or rejected.
    return new String( fetch( url ).body(), StandardCharsets.ISO_8859_1 );
  }

  static String post ( String url, String form ) throws Exception
  {
    HttpRequest req = HttpRequest.newBuilder( URI.create( url ) )
      .header( "Content-Type", "application/x-www-form-urlencoded" )
      .POST( HttpRequest.BodyPublishers.ofString( form ) ).build();
    return client.send( req, HttpResponse.BodyHandlers.ofString( StandardCharsets.ISO_8859_1 ) ).body();
  }

  // Group 1 of the first match of regex in text.
  static String find ( String text, String regex )
  {
    Matcher m = Pattern.compile( regex ).matcher( text );
    // On no match the failure message shows the regex and the whole text.
    assertTrue( regex + " in\n" + text, m.find() );
    return m.group( 1 );
  }
}
