/*
 * Checks over HTTP that the media pump servlet serves the right bytes for each link the finder
 * pages embed. The bytes must match the stored database column exactly, with the right
 * Content-Type and Content-Length. It must send an empty body for altered table or column names
 * and for an unknown row. Each media check fetches a link found in a page and compares it with a
 * direct SQL read of the same column, so the test holds whatever the sample bytes are.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MediaDataPump, over HTTP, through the links the pages give.
 */
public class MediaDataPumpTest extends MediaFinderWebApp
{
  @BeforeClass
  public static void setUp () throws Exception
  {
    start();
  }

  @Test
  public void pumpStreamsTheStoredBytesOfTheLinkedMedia () throws Exception
  {
    // Only clip 1 matches the title "country", so the first EMBED and href in the results page are
    // its thumbnail and its video.
    String page = post( finder + "?ReqType=RSLT", "Title=country&TEXTSAMPLE=&USER=" );

    assertMedia( find( page, "EMBED SRC=\"([^\"]*)\"" ), "image/gif",
                 "SELECT (snapshot).source.localdata FROM frametable WHERE fid = 1 AND time_stamp = -1" );
    assertMedia( find( page, "href=\"([^\"]*)\"" ), "video/mpeg",
                 "SELECT (clip).source.localdata FROM clipstable WHERE vid = 1" );
    assertMedia( find( get( finder ), "src=\"([^\"]*)\"" ), "image/gif",
                 "SELECT (image).source.localdata FROM imagetable WHERE fname = 'oracle_banner.gif'" );
  }

  @Test
  public void pumpSendsNothingForUnsafeNamesOrUnknownRows () throws Exception
  {
    String uid = pump + "?uid=" + value( "SELECT rowid FROM frametable WHERE fid = 1 AND time_stamp = -1" );

    // The unaltered request returns the 3 stored bytes, which shows that the empty bodies below
    // come from the altered names or the unknown row alone.
    assertEquals( 3, fetch( uid + "&dataSrc=frametable&accessor=snapshot" ).body().length );
    // both are valid SQL names once spliced in, so only the name check keeps them out
    assertEquals( 0, fetch( uid + "&dataSrc=frametable%20&accessor=snapshot" ).body().length );
    assertEquals( 0, fetch( uid + "&dataSrc=%22frametable%22&accessor=snapshot" ).body().length );
    assertEquals( 0, fetch( uid + "&dataSrc=frametable&accessor=snapshot%27" ).body().length );
    assertEquals( 0, fetch( pump + "?uid=nosuchrow&dataSrc=frametable&accessor=snapshot" ).body().length );
  }

  @Test
  public void urlGetStringsEncodeAndDecode ()
  {
    assertEquals( "a+b%2Fc%2Bd", MediaDataPump.stringToUrlGetString( "a b/c+d" ) );
    assertEquals( "a b+c", MediaDataPump.urlGetStringToString( "a+b%2Bc" ) );
  }

  private static void assertMedia ( String url, String szMimeType, String szBytesSql ) throws Exception
  {
    HttpResponse<byte[]> resp = fetch( url );
    // The PostgreSQL driver gives a bytea column as byte[], which this cast relies on.
    byte[] expected = ( byte[] )value( szBytesSql );

    assertEquals( szMimeType, resp.headers().firstValue( "Content-Type" ).get() );
    assertEquals( String.valueOf( expected.length ), resp.headers().firstValue( "Content-Length" ).get() );
    assertArrayEquals( expected, resp.body() );
  }
}
