/*
 * Builds the HTML summary page for one video: a metadata table for the video named by the VID
 * request parameter, then the text-sample rows of that video that match the TEXTSAMPLE search
 * expression. Each matching row gets a thumbnail player, a link to the play page, a star relevance
 * bar and its caption text with the search phrase highlighted. run drives the inherited addPage
 * and logs any I/O or database error. The body prints the metadata table first, then walks the
 * ranked result set, where the first row's score becomes the scale for every later row.
 * buildSumQuery stores the USER parameter in a field that printResultItem reads later, so the
 * query must be built before any item prints.
 */
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MediaFinderSummaryHandler extends MediaFinderHandler
{
	/**
	 * Holds the USER request parameter, set only in buildSumQuery; it stays null when the search
	 * text is empty, but then no result items are printed either.
	 */
	private String m_szUserType;

	public MediaFinderSummaryHandler( HttpServletRequest request, HttpServletResponse response, 
		MediaFinderServlet parent, MediaFinderProperties prop, OracleDBHandler db ) throws SQLException, IOException
	{
		super( request, response, parent, prop, db ); 
	}
	
	public String getPageId()
	{
		return "SUMMARY";
	}
	
	/**
	 * Errors are logged and not rethrown, so a failed page simply ends with whatever output was
	 * already written.
	 */
	public void run()
	{
		try
		{
			addPage();
		}
		catch( IOException e )
		{
			LOG("I/O exception when publishing summary page" + e.toString());
		}
		catch( SQLException e )
		{
			LOG("Database Access Error when publishing summary page" + e.toString() );
		}
	}

	// public functions
	public void addHeader() throws IOException
	{
		// Leaves the second table's row, cell and centering block open; addFooter closes the cell,
		// row and table, so the two must bracket the body output.
		m_pwOut.println("<HTML>");
		m_pwOut.println("   <HEAD>");
		m_pwOut.println("<META HTTP-EQUIV=\"content-type\" CONTENT=\"text/html;charset=iso-8859-1\">" );        
		m_pwOut.println("\t\t<TITLE>Search Results</TITLE>");
		m_pwOut.println("\t</HEAD>");
		m_pwOut.println("");
		m_pwOut.println("\t<BODY BGCOLOR=\"white\">");
		m_pwOut.println("\t\t<!-- The table is not formatted nicely because some browsers cannot join images in table cells if there are any hard carriage returns in a TD. -->");
		m_pwOut.println("\t\t<TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">");
		m_pwOut.println("  <TR> ");
		m_pwOut.println("    <TD width=100% align=middle>  ");
		m_pwOut.println("        <H1><B> MediaFinder Search Results</B> </H1> ");
		m_pwOut.println("    </TD> ");
		m_pwOut.println("  </TR>");
		m_pwOut.println("\t\t\t<TR>");
		m_pwOut.println("\t\t\t\t<TD WIDTH=\"562\"><IMG SRC=\"" + m_prop.getImageUrl("oracle_banner.gif", MediaFinderUrlFactory.FNAME_ATTR) + "\" WIDTH=\"562\" HEIGHT=\"1\"></TD>");
		m_pwOut.println("\t\t\t</TR>");
		m_pwOut.println("\t\t</TABLE>");
		m_pwOut.println("\t\t<TABLE BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\" WIDTH=\"560\">");
		m_pwOut.println("\t\t\t<TR>");
		m_pwOut.println("\t\t\t\t<TD ALIGN=\"center\"></TD>");
		m_pwOut.println("\t\t\t</TR>");
		m_pwOut.println("\t\t\t<TR>");
		m_pwOut.println("\t\t\t\t<TD>");
		m_pwOut.println("\t\t\t\t\t<CENTER>");
	}


	
	public void addBody() throws SQLException, IOException
	{
		// getSummaryResponse returns null when there is no search text, and printResultList still
		// prints the metadata table in that case.
		printResultList( getSummaryResponse() );
	}
		
	public void addFooter()
	{
		m_pwOut.println("<BR>");
		m_pwOut.println("   <BR>");
		m_pwOut.println("   <IMG HEIGHT=\"60\" WIDTH=\"468\" SRC=\"" + m_prop.getImageUrl("oracle_banner.gif", MediaFinderUrlFactory.FNAME_ATTR) + "\"> <BR>");
		m_pwOut.println("   </TD>");
		m_pwOut.println("   </TR>");
		m_pwOut.println("   </TABLE>");
		m_pwOut.println("\t</BODY>    ");
		m_pwOut.println("   </HTML>");
	}

	// private functions ...
	private MediaFinderSummaryQueryResult getSummaryResponse() throws SQLException
	{
		String szQry = this.buildSumQuery();
		
		// A null query means TEXTSAMPLE was missing or empty, and the caller treats a null result
		// as no matches.
		if( szQry == null )
		{
			return null;
		}
		
		PreparedStatement st = m_db.getConnection().prepareStatement( szQry );
		
		// bind the video id and the text search expression
		st.setString( 1, m_req.getParameter("VID") );
		// The placeholders are bound in the order they appear in the query: video id first, then
		// the search expression wrapped in parentheses, so an input such as a | b reaches CONTAINS
		// as ( a | b ).
		st.setString( 2, "( " + m_req.getParameter("TEXTSAMPLE") + " )" );
		
		// get query result, closing the statement if it fails
		ResultSet rset;
		try
		{
			rset = st.executeQuery();
		}
		catch( SQLException e )
		{
			// On success the statement stays open and travels inside the result object; only a
			// failing execute closes it here.
			st.close();
			throw e;
		}
		
		return new MediaFinderSummaryQueryResult( st, rset );
	}
	
	private String buildSumQuery()
	{
		StringBuffer qry = new StringBuffer();
		
		String szText = m_req.getParameter("TEXTSAMPLE");
		
		if( szText == null || szText.length() == 0 )
			return null;
		
		// Stored here because printResultItem reads it later, after this query has been built.
		m_szUserType = m_req.getParameter("USER");
		
		// SCORE(99) reads the relevance computed by the CONTAINS call labelled 99, and ORDER BY S
		// DESC puts the best match first, which printResultItem relies on when it takes the first
		// row's score as the maximum.
		qry.append("SELECT DISTINCT SCORE(99) S, ").append(MediaFinderQueryBuilder.szSelFields)
			.append(", T.text_info, T.trackId, T.time_stamp \n"); 
		qry.append(" FROM txtSampleTable T, frametable F, clipstable C \n"); 
		// The correlated subquery keeps, for each text sample, only the frames of the same video
		// whose MYABS value for the frame and sample time stamps equals the smallest such value
		// across that video's frames.
		qry.append("WHERE C.vid = ?").append(" AND F.fid = C.vid AND T.clipid = F.fid ") 
		   .append(" AND CONTAINS( T.text_info, ?, 99 ) > 0 ")
		   .append(" AND MYABS( F.time_stamp, T.time_stamp ) = ")
		   .append(" ( SELECT MIN( MYABS( F1.time_stamp, T1.time_stamp ) ) ")
		   .append("  FROM frametable F1, txtSampleTable T1 ")
		   .append("  WHERE F1.fid = F.fid AND T1.clipid = T.clipid ")
		   .append("  AND T1.time_stamp = T.time_stamp ")
		   .append("  AND T1.trackId = T.trackId ")
		   .append(" ) ").append(" ORDER BY S DESC ");
		   
		// debug
		DEBUG("Summary Query is : \n" + qry + "\n");
		
		return qry.toString();
	}

	private void printResultList(MediaFinderSummaryQueryResult rset) throws IOException, SQLException
	{
		m_pwOut.println("<!-- Start point of Result List-->");
		
		boolean bMatchFound = false;
		// A value of -1 means no row has been printed yet; printResultItem replaces it with the
		// first row's score.
		int srcScore = -1;
		
		printMetaTable();
		
		// Without a search expression only the metadata table is printed, and the end-of-list
		// marker is skipped.
		if( rset == null )
		{
			return;
		}
		
		try
		{
		// bMatchFound makes the heading print once, just before the first item; with no rows no
		// heading appears.
		while( rset.next() )
		{
			// if it's the first item, startup
			if( ! bMatchFound )
			{
				m_pwOut.println("<H2> <B> Text Sample Matches </B> </H2> ");
			}
			
			// The returned value is the first row's score, passed into every later call as the
			// scale for the stars.
			srcScore = printResultItem( rset, srcScore );
			bMatchFound = true;
		}
	
		m_pwOut.println("<!-- End point of Result List-->");					
		}
		finally
		{
			// Closed in finally so the result is released even when printing an item throws.
			rset.close();
		}
	}
	
	private void printMetaTable()
	{
		String vid = m_req.getParameter("VID");
		
		// retrieve the meta data of the video
		StringBuffer qry = new StringBuffer("SELECT DISTINCT 100, ").append(MediaFinderQueryBuilder.szSelFields).append(" ");
		// Only the frame row with time stamp -1 joins here, and its row id supplies the thumbnail
		// for this table.
		qry.append("FROM clipstable C, frameTable F ")
			.append(" ").append("WHERE C.vid = ?")
			.append(" AND C.vid = F.fid AND F.time_stamp = -1");
		
		String szQry = qry.toString();
		
		DEBUG("In printMetaTable, szQry:\n" + szQry + "\n");
		
		// A database error here is only logged, so the result list is still printed without the
		// metadata table. The statement is closed either way.
		PreparedStatement st = null;
		try
		{
		st = m_db.getConnection().prepareStatement( szQry );
		st.setString( 1, vid );
		ResultSet dbRset = st.executeQuery();
		
		MediaFinderQueryResult rset = new MediaFinderQueryResult( st, dbRset );
		
		rset.next();
		
		// wrap the result for convenience
		String title = escapeHtml(validateStr(rset.getTitle()));
		String category = escapeHtml(validateStr(rset.getCategory()));
		String director = escapeHtml(validateStr(rset.getDirector()));
		String producer = escapeHtml(validateStr(rset.getProducer()));
		String copyright = escapeHtml(validateStr(rset.getCopyRight())); 
		String info = escapeHtml(validateStr(rset.getInformation()));
		String casting = escapeHtml(validateStr(rset.getCasting()));
		String vrowid = validateStr(rset.getVideoRowid());
		String frowid = validateStr(rset.getFrameRowid());
		String mimetype= validateStr(rset.getFrameMimeType());
		String streamable = validateStr(rset.getStreamable());
		// escapeHtml keeps null as null, so the null checks on rating and relatedInfo below still
		// decide whether those parts print.
		String relatedInfo = escapeHtml(rset.getRelatedInfo());
		String rating = escapeHtml(rset.getRating());
		String sPremierDate = escapeHtml(rset.getPremierDateAsString());
		
		int clipId = rset.getClipID();
		int frameWidth = rset.getWidth();
		int frameHeight = rset.getHeight();
		
		m_pwOut.println("<!-- Start point of Meta table-->");
		m_pwOut.println(" \t  <BR>");
		m_pwOut.println("<TABLE BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\" WIDTH=\"560\" BGCOLOR=\"#eeeeee\">");
		m_pwOut.println("<TR>");
		m_pwOut.println("<TD WIDTH=\"160\">");
		
		// get the url to invoke the player
		String player = null;
		
		// set the streaming url front end
		String szFrameUrl = "";
		String szStreamUrl = "";
				
		// get the preferable protocol to play the movie
		String szPlayProt = m_prop.getInitParameter("PLAY_PROT");
		
		boolean bRtspStream;
		
		// The RTSP clip URL is used only when PLAY_PROT is rtsp in any case and the row's
		// streamable column equals the marker tested below; otherwise the URL is built from the
		// video row id.
		if( szPlayProt != null && szPlayProt.equalsIgnoreCase("rtsp") )
		{
			bRtspStream = true;
		}
		else
		{
			bRtspStream = false;
		}
		
		boolean bStreamable = streamable != null && streamable.equalsIgnoreCase("QTSS");
		
		if( bStreamable && bRtspStream )
		{
			// use rtsp protocol
			szStreamUrl = m_prop.getVideoUrl(clipId, 1, -1);
		}
		else
		{
			szStreamUrl = m_prop.getVideoUrl( validateStr(vrowid) );
		}
		
		// check the frame representation of a frame
		if( mimetype.equalsIgnoreCase("image/jpeg") || mimetype.equalsIgnoreCase("image/gif") )
		{
			// GIF or JPEG frame: have it delivered as PICT for the player
			szFrameUrl = m_prop.getImageUrl( frowid, MediaFinderUrlFactory.ROWID_ATTR ) + "&ext=.pict";

			player = ("<EMBED SRC=\"" + szFrameUrl + "\" type=\"image/pict\" ") +
				"target=\"quicktimeplayer\" " +
				"border=\"0\" href=\"" + szStreamUrl + "\" controller=\"false\" scale=\"tofit\" " +
				"align=\"top\" width=\"" + 160 + "\"" +
				" height=\"" + 120 + "\" >";
		}
		else
		{
			player = ("<EMBED SRC=\"" + m_prop.getImageUrl( frowid, MediaFinderUrlFactory.ROWID_ATTR ) + "\" target=\"quicktimeplayer\" ") +
				"border=\"0\" href=\"" + szStreamUrl + "\" controller=\"false\" scale=\"tofit\" " +
				"align=\"top\" width=\"" + 160 + "\"" +
				" height=\"" + 120 + "\" >";
		}

		m_pwOut.println(player);
		
		// set the playMovieURL
		String playmovieURL = "";
		
		// A zero width or height means no usable size: the window falls back to 120 wide by 160
		// high and the play URL carries no dimensions. Example: a 320 by 240 frame gives a window
		// 272 high and 336 wide.
		if( frameWidth * frameHeight == 0 )
		{
			frameWidth = 120;
			frameHeight = 160;
			
			playmovieURL = m_prop.getPlayMoviePageUrl( clipId );
		}
		else
		{
			playmovieURL = m_prop.getPlayMoviePageUrl( clipId, frameHeight, frameWidth );
		}
		
		// The title string closes the cell opened just before it, so it must be printed right
		// after that opening TD.
		String szTitle = "\n" +
				"<A HREF=\"#\" onClick='window.open(\"" + playmovieURL + "\", \"\", \"plain,height=" + (frameHeight+32) + ",width=" + (frameWidth+16) +"\", "
					+ "\"resizable\")'>" + 
					"<FONT FACE=\"Helvetica\" SIZE=\"5\"><B>" + title + "</B></FONT></A>\n" +
					"</TD><br> \n";
		m_pwOut.println("</TD>");
		m_pwOut.println("<TD VALIGN=top>");
		m_pwOut.println("<TABLE BORDER=\"0\" CELLPADDING=\"5\" CELLSPACING=\"0\" WIDTH=\"390\">");
		m_pwOut.println("<TR HEIGHT=\"30\"> \n <TD HEIGHT=\"30\"> ");
		m_pwOut.println(szTitle);
		
		// print rating in the next column if there are
		if( rating != null )
		{
			// The rating fills a second cell of the title row, which the COLSPAN 2 cell below
			// spans.
			m_pwOut.println("<TD HEIGHT=\"30\" ALIGN=\"right\">" +
				"<FONT FACE=\"Helvetica\"><B>" + rating + "</B></FONT></TD>");
		}
		
		m_pwOut.println("\t\t </TR> \n");
		m_pwOut.println(" <TR> \n");
		m_pwOut.println("\t<TD COLSPAN=\"2\" VALIGN=\"top\">");
		m_pwOut.println("<FONT FACE=\"Helvetica\" SIZE=\"-1\">");
		printMetaDataItem("Producer", producer);
		printMetaDataItem("Director", director);
		printMetaDataItem("Category", category);
		printMetaDataItem("Copyright", copyright);
		printMetaDataItem("Information", info);
		printMetaDataItem("Performers", casting);
		printMetaDataItem("Premiere Date", sPremierDate);
		
		// insert more info link if there are
		if( relatedInfo != null )
		{
			m_pwOut.println("<BR>\n" +
	   			"<A HREF=\"" + relatedInfo + "\"> More Information</A>");
		}
		
		m_pwOut.println("</FONT></TD>");
		m_pwOut.println("</TR>");
		m_pwOut.println("\t</TABLE>");
		m_pwOut.println("\t</TD>");
		m_pwOut.println("\t</TR>");
		m_pwOut.println("\t</TABLE>");
		m_pwOut.println("<!-- End point of Meta table-->");
		
		rset.close();
		}
		catch( SQLException e )
		{
			// Table output starts only after every column is read, so a read error leaves no
			// partial table, and the caller still prints the result list.
			e.printStackTrace();
			DEBUG("In printMetaTable, db error");
		}
		finally
		{
			try
			{
				// st is still null here when prepareStatement itself failed.
				if( st != null )
					st.close();
			}
			catch( SQLException e )
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Prints one match and returns the score scale for the next call. On the first call srcScore
	 * is -1, so the item gets all 10 stars and its own score is returned as the maximum; later
	 * rows get round(score / max * 100) / 10 stars. Example: max 80 and score 52 give round(65.0)
	 * = 65, then 6 stars and 60%. A first score of 0 sends later calls down the 10-star branch, so
	 * no division by zero occurs.
	 */
	private int printResultItem(MediaFinderSummaryQueryResult rset, int srcScore) throws SQLException, IOException
	{
		// retrieve CID, title, and frame ID
		String title = escapeHtml(validateStr(rset.getTitle()));
		String videoRowid = validateStr(rset.getVideoRowid());
		String frameRowid = validateStr(rset.getFrameRowid());
		String frameMimeType = validateStr(rset.getFrameMimeType());
		String textInfo = escapeHtml(validateStr(rset.getTextInfo()));
		String streamable = validateStr(rset.getStreamable());
		
		// Each star stands for this many percent, so 10 stars print as 100%.
		int desiredScale = 10;
		
		int thisScore = rset.getSrchScore();
		int clipId = rset.getClipID();
		int frameWidth = rset.getWidth();
		int frameHeight = rset.getHeight();
		
		float timeStamp = rset.getTextTimeStamp();
		int maxScore = srcScore >= 0 ? srcScore : thisScore;
		
		int noScores = srcScore > 0 ? Math.round((float)thisScore/maxScore * 100)/desiredScale : 10;
		
		StringBuffer achievableScale = new StringBuffer("");
		
		for( int i = 0; i < noScores; i++ )
		{
			achievableScale.append("*");
		}
		
		// Send a graph representation of the score
		achievableScale.append(" <!-- Start of Search Relevance-->").append(noScores*desiredScale).append("% <!-- Stop of Search Relevance-->");
		
		m_pwOut.println("<!-- Start point of Result Item-->");
		m_pwOut.println(" \t  <BR>");
		m_pwOut.println("<TABLE BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\" WIDTH=\"560\" BGCOLOR=\"#eeeeee\">");
		m_pwOut.println("<TR>");
		m_pwOut.println("<TD WIDTH=\"160\">");
		
		// get the url to invoke the player
		String player = null;
		
		// set the streaming url front end
		String szFrameUrl;
		String szStreamUrl;
		
		// get the preferable protocol to play the movie
		String szPlayProt = m_prop.getInitParameter("PLAY_PROT");
		
		boolean bRtspStream;
		
		if( szPlayProt != null && szPlayProt.equalsIgnoreCase("rtsp") )
		{
			bRtspStream = true;
		}
		else
		{
			bRtspStream = false;
		}
		
		boolean bStreamable = streamable != null && streamable.equalsIgnoreCase("QTSS");
		
		// Same protocol rule as the metadata table, except that this sample's time stamp is passed
		// where the table passes -1.
		if( bStreamable && bRtspStream )
		{
			// use the rtsp protocol
			szStreamUrl = m_prop.getVideoUrl(clipId, 1, timeStamp);
		}
		else
		{
			// use the http protocol
			szStreamUrl = m_prop.getVideoUrl(validateStr(videoRowid));
		}
		
		// check the frame representation of a frame
		if( frameMimeType.equalsIgnoreCase("image/jpeg") || frameMimeType.equalsIgnoreCase("image/gif") )
		{
			// GIF or JPEG frame: have it delivered as PICT for the player
			
			szFrameUrl = m_prop.getImageUrl( frameRowid, MediaFinderUrlFactory.ROWID_ATTR ) + "&ext=.pict";

			player = ("<EMBED SRC=\"" + szFrameUrl + "\" type=\"image/pict\" ") +
				"target=\"quicktimeplayer\" " +
				"border=\"0\" href=\"" + szStreamUrl + "\" controller=\"false\" scale=\"tofit\" " +
				"align=\"top\" width=\"" + 160 + "\"" +
				" height=\"" + 120 + "\" >";
		}
		else
		{
			szFrameUrl = m_prop.getImageUrl( frameRowid, MediaFinderUrlFactory.ROWID_ATTR );
			
			player = ("<EMBED SRC=\"" + szFrameUrl + "\" target=\"quicktimeplayer\" ") +
				"border=\"0\" href=\"" + szStreamUrl + "\" controller=\"false\" scale=\"tofit\" " +
				"align=\"top\" width=\"" + 160 + "\"" +
				" height=\"" + 120 + "\" >";
		}

		m_pwOut.println(player);
		m_pwOut.println("</TD>");
		m_pwOut.println("<TD VALIGN=\"top\">");
		m_pwOut.println("<TABLE BORDER=\"0\" CELLPADDING=\"5\" CELLSPACING=\"0\" WIDTH=\"390\">");
		m_pwOut.println("<TR HEIGHT=\"30\">");
		m_pwOut.println("<TD HEIGHT=\"30\">");

		// set movie url
		String playmovieURL;
		String szTitle;
		
		// Same zero-size fallback as the metadata table, with the sample time stamp added to the
		// play URL.
		if( frameWidth * frameHeight == 0 )
		{
			frameWidth = 120;
			frameHeight = 160;
			
			playmovieURL = m_prop.getPlayMoviePageUrl(clipId, timeStamp);
		}
		else
		{
			playmovieURL = m_prop.getPlayMoviePageUrl(clipId, timeStamp, frameHeight, frameWidth);
		}
		
		// open the window if it's not from Sherlock
		if( m_szUserType != null && m_szUserType.equalsIgnoreCase("Sherlock") )
		{
			szTitle = "\n" +
				"<A HREF=\"" + playmovieURL + "\" TARGET=\"new\">" +
				"<FONT FACE=\"Helvetica\" SIZE=\"5\"><B>" + title + "</B></FONT></A>\n" +
				"</TD><br> \n";
		}
		else
		{
			frameHeight += 32;
			frameWidth += 18;
			szTitle = "\n" +
				"<A HREF=\"#\" onClick='window.open(\"" + playmovieURL + "\", \"\", \"plain,height=" + frameHeight + ",width=" + frameWidth +"\", "
				+ "\"resizable\")'>" + 
				"<FONT FACE=\"Helvetica\" SIZE=\"5\"><B>" + title + "</B></FONT></A>\n" +
				"</TD><br> \n";
		}
		
		m_pwOut.println(szTitle);
		m_pwOut.println("\t\t </TR> \n");
		m_pwOut.println(" <TR> \n");
		m_pwOut.println("\t<TD COLSPAN=\"2\" VALIGN=\"top\">");
		m_pwOut.println("<FONT FACE=\"Helvetica\" SIZE=\"-1\">");
		printMetaDataItem("Search Score", achievableScale.toString());
		printMetaDataItem("Time Stamp", Float.toString(timeStamp));
		printMetaDataItem("Closed Caption", textInfo);
		m_pwOut.println("</FONT></TD>");
		m_pwOut.println("</TR>");
		m_pwOut.println("\t</TABLE>");
		m_pwOut.println("\t</TD>");
		m_pwOut.println("\t</TR>");
		m_pwOut.println("\t</TABLE>");
		m_pwOut.println("<!-- End point of Result Item-->");
		
		return maxScore;
	}

	private void printMetaDataItem( String label, String item )
	{
		// Null, empty and whitespace-only values print nothing, so absent metadata leaves no empty
		// label.
		if( item != null && item.trim().length() > 0 )
		{
			m_pwOut.println((new StringBuffer("<B>").append(label).append("</B>: ")).toString() +
				highLight(item) + "<br> \n");
		}
	}
	
	/**
	 * Wraps every occurrence of the search phrase in a bold, italic, highlighted span, matching
	 * regardless of case but keeping the text's own casing. Only what follows the first '?' in
	 * TEXTSAMPLE is used as the phrase.
	 */
	private String highLight( String text )
	{
		String szText = m_req.getParameter("TEXTSAMPLE");
		
		if( szText == null || szText.length() == 0 )
			return text;
		
		int pos = szText.indexOf('?');
		
		if( pos >= 0 )
		{
			szText = szText.substring(pos+1);
		}
		
		// the text shown is HTML-encoded, so encode the search phrase the same way
		szText = escapeHtml(szText);
		
		// calculate the length of the string to be highlighted
		int len = szText.length();
		
		// nothing left to highlight
		if( len == 0 )
			return text;
		
		// convert text into the case-insensitive mode
		String szCaseInsTxt = text.toUpperCase();
		szText = szText.toUpperCase();
		
		try
		{
			Vector vec = new Vector();
			
			// loop through to find all the phrase in the text
			for( pos = szCaseInsTxt.indexOf( szText, 0 ); pos >= 0;
				pos = szCaseInsTxt.indexOf( szText, pos+len ) )
			{
				// append the new position into the vector holding the positions
				// of the target string
				vec.addElement( new Integer(pos) );
			}
			
			// parse the text to locate the positions where the string to be hilighted
			StringBuffer buf = new StringBuffer();
			
			// m marks the end of the last copied match and n the start of the next one. Example:
			// the phrase cat in "Cat and cat" gives positions 0 and 8, so "Cat" and "cat" are
			// wrapped and " and " is copied between them.
			int m = 0, n = 0;
			
			for( Enumeration positions = vec.elements(); positions.hasMoreElements(); )
			{
				// get the position
				n = ((Integer)positions.nextElement()).intValue();
				
				// append the preceding characters to the StringBuffer
				buf.append( text.substring(m,n) );					
				
				// add the phrase in to the StringBuffer
				buf.append("<B><I style=\"background:#FFFF99\">")
					.append( text.substring(n, n+len) )
					.append("</I></B>");
					
				// reset m to track the offset
				m = n + len;
			}
			
			// get over the remaining characters
			buf.append( text.substring(m) );
			
			return buf.toString();
		}
		catch( NullPointerException e )
		{
			e.printStackTrace();
		}
		
		return text;
	}

	/**
	 * Null is returned as null. Each character is replaced in a single pass, so an existing "&lt;"
	 * becomes "&amp;lt;" and is not left as is.
	 */
	private static String escapeHtml( String s )
	{
		if( s == null )
			return null;
		
		StringBuffer buf = new StringBuffer( s.length() );
		
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt(i);
			// Both quote characters are escaped, so a value placed in a double- or single-quoted
			// attribute cannot end it early.
			switch( c )
			{
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '&': buf.append("&amp;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		
		return buf.toString();
	}

}
