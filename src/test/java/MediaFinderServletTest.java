/*
 * Drives each request type of the finder servlet over HTTP and checks its HTML: the search form,
 * result lists with their titles, star scores and summary links, the summary page with highlighted
 * caption matches, and the player page. Two tests change shared state, by killing the database
 * connections or adding ServletProps rows, and each ends with restart in a finally block so later
 * tests see a fresh servlet with default settings. The private helpers cut a page into result
 * items on their start marker and pull titles and scores out by regex.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pages of MediaFinderServlet, one test a request type, over HTTP.
 */
public class MediaFinderServletTest extends MediaFinderWebApp
{
  /**
   * The pump link for clip 1's video, keyed by its rowid; summary, player and result pages are
   * expected to carry it as an href.
   */
  private static String video1;

  @BeforeClass
  public static void setUp () throws Exception
  {
    start();
    video1 = pump + "?dataSrc=clipstable&accessor=clip&uid=" +
             value( "SELECT rowid FROM clipstable WHERE vid = 1" );
  }

  @Test
  public void searchPagePostsTheFormAndShowsTheBanner () throws Exception
  {
    // The user name holds a quote and a less-than sign, which must come back escaped in the hidden
    // field.
    String page = get( finder + "?USER=a%22%3Cb" );

    assertTrue( page.contains( "<FORM action=/mediafinder/MediaFinder?ReqType=RSLT method=post>" ) );
    assertTrue( page.contains( "<INPUT name=Title " ) );
    assertTrue( page.contains( "<INPUT name=TEXTSAMPLE " ) );
    assertTrue( page.contains( "<INPUT type=\"hidden\" name=\"USER\" value=\"a&quot;&lt;b\">" ) );
    assertEquals( pump + "?fileName=oracle_banner.gif&dataSrc=imagetable&accessor=image&whereClause=fname",
                  find( page, "src=\"([^\"]*)\"" ) );
  }

  @Test
  public void searchResultsListTheMatchingClipsBestFirst () throws Exception
  {
    String rslt = finder + "?ReqType=RSLT";
    // An empty title and sample match every clip; the list is sorted first because its order is
    // not what is checked here.
    List<String> all = titles( post( rslt, "Title=&TEXTSAMPLE=&USER=" ) );
    Collections.sort( all );
    assertEquals( Arrays.asList( "Lion Country", "Ocean Life" ), all );
    // "country" is in both clips' comments, but only in Lion Country's title tag
    assertEquals( Arrays.asList( "Lion Country" ), titles( post( rslt, "Title=country&TEXTSAMPLE=&USER=" ) ) );

    String page = post( rslt, "Title=&TEXTSAMPLE=lions&USER=x" );
    assertEquals( Arrays.asList( "Lion Country", "Ocean Life" ), titles( page ) );
    // Here 100% comes with 10 stars and 70% with 7, and the higher score is listed first.
    assertEquals( Arrays.asList( "10 stars 100%", "7 stars 70%" ), scores( page ) );
    // The summary link's separators come as &amp; entities, and the link carries the user and text
    // sample on to the summary page.
    assertEquals( finder + "?ReqType=SUM&amp;VID=1&amp;USER=x&amp;TEXTSAMPLE=lions",
                  find( page, "<A HREF=\"([^\"]*)\" TARGET=\"new\">" ) );
    // no text sample, and a user with an ampersand and a space: the link still comes, encoded
    assertEquals( finder + "?ReqType=SUM&amp;VID=1&amp;USER=a%26b+c&amp;TEXTSAMPLE=",
                  find( post( rslt, "Title=country&USER=a%26b+c" ), "<A HREF=\"([^\"]*)\" TARGET=\"new\">" ) );
    page = post( rslt, "Title=&TEXTSAMPLE=lions&USER=Sherlock" );
    assertTrue( page.contains( "<A HREF=\"" + finder + "?ReqType=SUM&amp;VID=1&amp;USER=Sherlock&amp;TEXTSAMPLE=lions\">" ) );
    // For this user the link opens in the same window, so no TARGET attribute appears anywhere on
    // the page.
    assertFalse( page.contains( "TARGET=\"new\"" ) );

    // Title and text sample must both match: ocean with lion finds Ocean Life, ocean with cub
    // finds nothing, and an unknown word finds nothing.
    assertEquals( Arrays.asList( "Ocean Life" ), titles( post( rslt, "Title=ocean&TEXTSAMPLE=lion&USER=" ) ) );
    assertEquals( Arrays.asList(), titles( post( rslt, "Title=ocean&TEXTSAMPLE=cub&USER=" ) ) );
    assertEquals( Arrays.asList(), titles( post( rslt, "Title=&TEXTSAMPLE=zebra&USER=" ) ) );
    // one video's captions: two of clip 1 match, and no other clip is listed
    assertEquals( Arrays.asList( "Lion Country", "Lion Country" ),
                  titles( post( rslt + "&VID=1", "TEXTSAMPLE=lion&USER=" ) ) );
  }

  @Test
  public void summaryShowsTheClipAndItsMatchingCaptions () throws Exception
  {
    String mark = "<B><I style=\"background:#FFFF99\">lion</I></B>";
    // Splitting on the matches heading gives the clip details before it and the caption items
    // after it; two parts means the heading appears once.
    String[] parts = get( finder + "?ReqType=SUM&VID=1&USER=&TEXTSAMPLE=lion" )
                       .split( "<H2> <B> Text Sample Matches </B> </H2>" );

    assertEquals( 2, parts.length );
    assertTrue( parts[0].contains( "<B>Lion Country</B>" ) );
    assertTrue( parts[0].contains( "<B>Director</B>: Ann Reed" ) );
    assertTrue( parts[0].contains( "href=\"" + video1 + "\"" ) );
    String[] items = items( parts[1] );
    assertEquals( 2, items.length );
    assertTrue( items[0].contains( "A " + mark + " roars and another " + mark + " answers" ) );
    // Each caption's player link carries the caption's time stamp as FTS and the clip's 240 by 320
    // size.
    assertTrue( items[0].contains( "?ReqType=PLAYMOVIE&VID=1&FTS=7.5&height=240&width=320" ) );
    assertTrue( items[1].contains( "The " + mark + " sleeps tonight" ) );
    assertTrue( items[1].contains( "?ReqType=PLAYMOVIE&VID=1&FTS=3.3&height=240&width=320" ) );

    for ( String item : items )
    {
      assertTrue( item.contains( "href=\"" + video1 + "\"" ) );
    }

    // a leading ? on the term: matched as the term, highlighted from after the ?
    String page = get( finder + "?ReqType=SUM&VID=1&USER=&TEXTSAMPLE=%3Flion" );
    assertEquals( 2, items( page ).length );
    assertTrue( page.contains( "The " + mark + " sleeps tonight" ) );

    page = get( finder + "?ReqType=SUM&VID=1&USER=" );
    assertTrue( page.contains( "<B>Lion Country</B>" ) );
    assertFalse( page.contains( "Text Sample Matches" ) );
    // a clip of no size opens a default-sized player with no size in its link
    assertTrue( get( finder + "?ReqType=SUM&VID=2&USER=" ).contains(
      "window.open(\"" + finder + "?ReqType=PLAYMOVIE&VID=2\", \"\", \"plain,height=192,width=136\"" ) );
  }

  @Test
  public void playerPagePlaysTheClipFromTheFrameAtTheTimeStamp () throws Exception
  {
    String page = get( finder + "?ReqType=PLAYMOVIE&VID=1&FTS=3.3&height=240&width=320" );
    String frame = pump + "?uid=" + value( "SELECT rowid FROM frametable WHERE fid = 1 AND time_stamp = 3.3" );

    // The player embed is larger than the clip: 240 high gives 252 and 320 wide gives 328.
    assertTrue( page.contains( "height=\"252\"" ) );
    assertTrue( page.contains( "width=\"328\"" ) );
    // The still is clip 1's frame at time stamp 3.3, fetched by rowid through the pump.
    assertTrue( page.contains( "src=\"" + frame + "&dataSrc=frametable&accessor=snapshot&whereClause=rowid&ext=.pict\"" ) );
    assertTrue( page.contains( "href=\"" + video1 + "\"" ) );
    String script = find( page, "(?s)(<script.*</script>)" );
    assertTrue( script.startsWith( "<script language=\"JavaScript\">" ) );
    assertTrue( script.contains( "\n // end of hiding java script  -->" ) );

    page = get( finder + "?ReqType=PLAYMOVIE&VID=1" );
    // With no FTS the player starts from the frame stored at time stamp -1.
    assertTrue( page.contains( "?uid=" + value( "SELECT rowid FROM frametable WHERE fid = 1 AND time_stamp = -1" ) + "&" ) );
  }

  @Test
  public void poolReplacesConnectionsTheDatabaseDropped () throws Exception
  {
    String frame = "?uid=" + value( "SELECT rowid FROM frametable WHERE fid = 1 AND time_stamp = -1" );

    // Kills every other backend on the mediafinder database, so all connections the servlet's pool
    // holds are dead.
    sql( "SELECT pg_terminate_backend(pid) FROM pg_stat_activity " +
         "WHERE datname = 'mediafinder' AND pid <> pg_backend_pid()" );

    try
    {
      // each of the MAXCONNS pooled connections fails once, then is replaced
      for ( int i = 0; i < 3; i++ )
      {
        get( finder + "?ReqType=PLAYMOVIE&VID=1" );
      }

      // After the three failing requests every slot holds a new connection, so this request serves
      // the page.
      assertTrue( get( finder + "?ReqType=PLAYMOVIE&VID=1" ).contains( frame ) );

      // the counter that picks the slot wraps past Integer.MAX_VALUE
      Field counter = OracleDBHandler.class.getDeclaredField( "m_iClientCounter" );
      counter.setAccessible( true );
      // Jetty hands back a wrapper around the servlet; getWrapped reaches the MediaFinderServlet
      // and its m_dbHdlr.
      counter.setInt( ( ( MediaFinderServlet )( ( ServletHolder.Wrapper )context.getServletHandler()
                        .getServlet( "MediaFinder" ).getServlet() ).getWrapped() ).m_dbHdlr, Integer.MAX_VALUE );

      // Two requests, so at least one slot is picked after the counter has wrapped.
      for ( int i = 0; i < 2; i++ )
      {
        assertTrue( get( finder + "?ReqType=PLAYMOVIE&VID=1" ).contains( frame ) );
      }
    }
    finally
    {
      // Gives later tests a fresh servlet and pool, whatever this test changed.
      restart();
    }
  }

  @Test
  public void streamableClipsPlayFromTheStreamingServerWhenPlayProtIsRtsp () throws Exception
  {
    // The stream URL is QTSERVER_URL, then QTSS_AGENT, table, column and clip id.
    String stream = "rtsp://localhost:554/qtss/clipstable/clip/2";

    // These rows switch clip 2's links to the streaming server once the restart below has made the
    // servlets read them.
    sql( "INSERT INTO ServletProps VALUES ('PLAY_PROT', 'rtsp'), " +
         "('QTSERVER_URL', 'rtsp://localhost:554'), ('QTSS_AGENT', 'qtss')" );

    try
    {
      restart();
      String page = post( finder + "?ReqType=RSLT", "Title=&TEXTSAMPLE=&USER=" );
      assertTrue( page.contains( "href=\"" + stream + "\"" ) );
      // clip 1 is not streamable
      assertTrue( page.contains( "href=\"" + video1 + "\"" ) );
      page = get( finder + "?ReqType=SUM&VID=2&USER=&TEXTSAMPLE=whale" );
      assertTrue( page.contains( "href=\"" + stream + "\"" ) );
      // A caption's link starts the stream at its time stamp, here 2.5, with timeScale 1.
      assertTrue( page.contains( "href=\"" + stream + "?timeScale=1&startTime=2.5\"" ) );
      page = get( finder + "?ReqType=PLAYMOVIE&VID=2&FTS=2.5" );
      assertTrue( page.contains( "href=\"" + stream + "?timeScale=1&startTime=2.5\"" ) );
    }
    finally
    {
      // The rows are deleted before the restart so that the servlets reload without them.
      sql( "DELETE FROM ServletProps WHERE PROPNAME IN ('PLAY_PROT', 'QTSERVER_URL', 'QTSS_AGENT')" );
      restart();
    }
  }

  private static String[] items ( String page )
  {
    String[] parts = page.split( "<!-- Start point of Result Item-->" );
    // The part before the first marker is page header and is dropped; a page with no items gives
    // an empty array.
    return Arrays.copyOfRange( parts, 1, parts.length );
  }

  private static List<String> titles ( String page )
  {
    List<String> titles = new ArrayList<String>();

    for ( String item : items( page ) )
    {
      // find fails the test if an item lacks a size-5 bold title.
      titles.add( find( item, "SIZE=\"5\"><B>([^<]*)</B>" ) );
    }

    return titles;
  }

  private static List<String> scores ( String page )
  {
    List<String> scores = new ArrayList<String>();
    // Group 1 is the run of asterisks before the relevance marker, and group 2 is the percent
    // after it.
    Matcher m = Pattern.compile( "(\\**) <!-- Start of Search Relevance-->(\\d+%)" ).matcher( page );

    while ( m.find() )
    {
      scores.add( m.group( 1 ).length() + " stars " + m.group( 2 ) );
    }

    return scores;
  }
}
