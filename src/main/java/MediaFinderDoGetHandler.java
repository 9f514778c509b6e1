/*
 * Renders the first search page as HTML through the inherited m_pwOut writer. The page holds a
 * form with Title and TEXTSAMPLE fields that posts back to the same servlet path with
 * ReqType=RSLT, and a banner image whose URL comes from the inherited m_prop. The incoming USER
 * parameter is echoed into a hidden field, passed first through escapeAttr so that a quote or
 * angle bracket in it cannot end the attribute early. The constructor hands all its arguments to
 * MediaFinderHandler, and getPageId always returns "GET".
 */
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is merely a dogethandler. When the search
 * page comes up for the first time, this is the class that
 * does the action.
 *
 */
public class MediaFinderDoGetHandler
       extends MediaFinderHandler
{
  /**
   * MediaFinderDoGetHandler Constructor method
   *
   * @param req ( HttpServletRequest )
   * @param res ( HttpServletResponse )
   * @param host ( LogWriter )
   * @param prop ( MediaFinderProperties )
   * @param dbHdlr ( OracleDBHandler )
   * @exception SQLException
   * @exception IOException
   */
  public MediaFinderDoGetHandler ( HttpServletRequest req,
                                   HttpServletResponse res,
                                   LogWriter host,
                                   MediaFinderProperties prop,
                                   OracleDBHandler dbHdlr )
         throws SQLException, IOException
  {
    // Every argument goes to the superclass unchanged, and any SQLException or IOException it
    // throws propagates out of this constructor; the debug line below runs only if that call
    // succeeds.
    super( req, res, host, prop, dbHdlr );

    DEBUG( "Now in DoGetHandler constructor" );
  }

  /**
   * Returns the id of this page.
   *
   * @return String
   */
  public String getPageId ()
  {
    // A fixed id, independent of any request parameter.
    return "GET";
  }

  /**
   * Writes the body of the search page.
   *
   * @exception IOException
   * @exception SQLException
   */
  public void addBody ()
         throws IOException, SQLException
  {
    // When USER is absent, getParameter gives null, which escapeAttr turns into the four-letter
    // text null, so the hidden field then carries value="null" rather than an empty value.
    String user = m_req.getParameter( "USER" );
    String servletPath = m_req.getServletPath();

    m_pwOut.println( "<BODY bgColor=white><!-- The table is not formatted " +
                     "nicely because some browsers cannot join images in " +
                     "table cells if there are any hard carriage returns " +
                     "in a TD. -->" );
    m_pwOut.println( "" );
    m_pwOut.println( "<TABLE border=0 cellPadding=0 " +
                     "cellSpacing=0 width=560>" );
    m_pwOut.println( "" );
    m_pwOut.println( "  <TBODY>" );
    m_pwOut.println( "" );
    m_pwOut.println( "  <TR> " );
    m_pwOut.println( "    <TD width=100% align=middle>  " );
    m_pwOut.println( "        <H1><B> MediaFinder </B> </H1> " );
    m_pwOut.println( "    </TD> " );
    m_pwOut.println( "  </TR>" );
    m_pwOut.println( "" );
    m_pwOut.println( "  <TR>" );
    m_pwOut.println( "" );
    m_pwOut.println( "    <TD align=middle width=\"100%\">" );
    m_pwOut.println( "" );
    m_pwOut.println( "      <TABLE bgColor=#bbbbbb border=3 " +
                     "cellPadding=0 cellSpacing=0 width=300>" );
    m_pwOut.println( "" );
    m_pwOut.println( "        <TBODY>" );
    m_pwOut.println( "" );
    m_pwOut.println( "        <TR>" );
    m_pwOut.println( "" );
    m_pwOut.println( "          <TD align=middle vAlign=center><BR>" );
    m_pwOut.println( "" );
    // The target is the request's own servlet path plus ReqType=RSLT in the query string, so the
    // search post returns to this servlet. The form fields travel in the post body.
    m_pwOut.println( "            <FORM action=" + servletPath +
                     "?ReqType=RSLT method=post>" );
    m_pwOut.println( "" );
    m_pwOut.println( "            <TABLE border=0 cellPadding=4 " +
                     "cellSpacing=0 width=270 VSPACE=\"0\">" );
    m_pwOut.println( "" );
    m_pwOut.println( "              <TBODY>" );
    m_pwOut.println( "" );
    m_pwOut.println( "" );
    m_pwOut.println( "              <TR height=24>" );
    m_pwOut.println( "" );
    m_pwOut.println( "                <TD align=right height=24><FONT " +
                     "face=Helvetica " );
    m_pwOut.println( "" );
    m_pwOut.println( "                  size=4><B>MovieTitle</B>" +
                     "</FONT></TD>" );
    m_pwOut.println( "" );
    m_pwOut.println( "                <TD colSpan=2 height=24><INPUT " +
                     "name=Title size=26></TD></TR>" );
    m_pwOut.println( "" );
    m_pwOut.println( "" );
    m_pwOut.println( "" );
    m_pwOut.println( "              <TR height=24>" );
    m_pwOut.println( "" );
    m_pwOut.println( "                <TD align=right height=24><FONT " +
                     "face=Helvetica " );
    m_pwOut.println( "" );
    m_pwOut.println( "                  size=4><B>Keywords</B>" +
                     "</FONT></TD>" );
    m_pwOut.println( "" );
    m_pwOut.println( "                <TD colSpan=2 height=24>" +
                     "<INPUT name=TEXTSAMPLE size=26></TD></TR>" );
    m_pwOut.println( "" );
    m_pwOut.println( "              <TR height=24>" );
    m_pwOut.println( "" );
    m_pwOut.println( "                <TD align=right height=24>" +
                     "</TD>" );
    m_pwOut.println( "" );
    m_pwOut.println( "                <TD align=right height=16 " +
                     "width=90><BR><INPUT name=Reset type=reset " +
                     "value=\" Clear \"></TD>" );
    m_pwOut.println( "" );
    m_pwOut.println( "                <TD align=right height=16 " +
                     "width=75><BR>\n" );
    // The entity is split across the concatenation but prints whole as &nbsp;.
    m_pwOut.println( "<INPUT name=Submit type=submit value=\" &" +
                     "nbsp;&nbsp;Search&nbsp;&nbsp;\">\n" );
    m_pwOut.println( "<INPUT type=\"hidden\" name=\"USER\" value=\"" +
                     escapeAttr( user ) + "\">\n" );
    m_pwOut.println( "</TD></TR></TBODY></TABLE></FORM></TD></TR>" +
                     "</TBODY></TABLE></TD></TR>" );
    m_pwOut.println( "" );
    m_pwOut.println( "  <TR>" );
    m_pwOut.println( "" );
    m_pwOut.println( "    <TD align=middle colSpan=2><BR><IMG height=60 " );
    m_pwOut.println( "" );
    // FNAME_ATTR is passed through unchanged to the properties object, which builds the banner
    // URL. That URL is concatenated as returned, with no escaping.
    m_pwOut.println( "      src=\"" +
                     m_prop.getImageUrl( "oracle_banner.gif", MediaFinderUrlFactory.FNAME_ATTR ) +
                     "\" width=468> " );
    m_pwOut.println( "" );
    m_pwOut.println( "</TD></TR></TBODY></TABLE><BR></FONT></BODY>" );
  }

  // Escapes text for use inside a double-quoted HTML attribute.
  private static String escapeAttr ( String sz )
  {
    // Each character is replaced at most once, so an existing "&amp;" becomes "&amp;amp;". Single
    // quotes pass through, since the attribute this feeds is double-quoted. Example: a"b<c becomes
    // a&quot;b&lt;c.
    String szIn = String.valueOf( sz );
    // Characters are copied one at a time, so the output is at least as long as the input; each of
    // the four special characters grows into its entity (up to six chars for &quot;).
    StringBuffer sb = new StringBuffer();

    for ( int i = 0; i < szIn.length(); i++ )
    {
      char ch = szIn.charAt( i );

      // Only &, ", < and > are rewritten. The default branch copies everything else, including
      // single quotes and non-ASCII characters, as is.
      switch ( ch )
      {
        case '&':
          sb.append( "&amp;" );
          break;
        case '"':
          sb.append( "&quot;" );
          break;
        case '<':
          sb.append( "&lt;" );
          break;
        case '>':
          sb.append( "&gt;" );
          break;
        default:
          sb.append( ch );
      }
    }

    return sb.toString();
  }
}
