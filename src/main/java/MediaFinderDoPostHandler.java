/*
 * Renders the search results page for a POST request: addHeader opens the page and leaves a table
 * cell and a CENTER element open, addBody builds SQL from the request, runs it and writes one
 * block per row, and addFooter closes the outer table, the body and the HTML. The statement and
 * its result set travel inside a MediaFinderQueryResult, which printResultList always closes. Each
 * row's relevance is shown relative to the first row's search score, so that score is threaded
 * from one printResultItem call to the next. Metadata is HTML-escaped, and any TEXTSAMPLE text is
 * highlighted without regard to case.
 */
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
* Description: This class handles HTTP post request. It process search
*              query and return search result (video list) to user.
*/


public class MediaFinderDoPostHandler extends MediaFinderHandler{

	/**
	* Constructor of the class
	* <br>
	* @param req an Http servelt request object
	* @param resp an Http servelt response object
	* @param host a MediaFinderServlet as host
	* @param prop a MediaFinderProperties object
	* @param db an OracleDBHandler object, which encapsulates SQL quries
	* @exception SQLException If unable to communicate with database	
	* @exception IOException If unable to get a PrintWriter from response
	*/
    public MediaFinderDoPostHandler (
    	HttpServletRequest req,
    	HttpServletResponse resp,    	
    	MediaFinderServlet host,
    	MediaFinderProperties prop,
    	OracleDBHandler db)		
		throws SQLException, IOException 
	{
		// The base constructor takes the response writer and registers the servlet path and server
		// details, so output methods work only after this returns.
		super(req, resp, host, prop, db);		
	}
	
	/**
	* Return page ID of current page
	* <B>RESULT</B>
	*/
	public String getPageId(){
		return "RESULT";
	}
	
	/**
	* Write page header (HTML header and top part of body) 
	*/
	public void addHeader() throws IOException{	
			
		// The second table's row, cell and CENTER element are left open here; addFooter closes the
		// cell, row and table after the result list.
		m_pwOut.println("<HTML>");
		m_pwOut.println("   <HEAD>");
		m_pwOut.println("<META HTTP-EQUIV=\"content-type\" CONTENT=\"text/html;charset=iso-8859-1\">");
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
		// The banner is looked up by file name with FNAME_ATTR, while result thumbnails use
		// ROWID_ATTR with a row id.
		m_pwOut.println("\t\t\t\t<TD WIDTH=\"562\"><IMG SRC=\"" + m_prop.getImageUrl("oracle_banner.gif",MediaFinderUrlFactory.FNAME_ATTR) + "\" WIDTH=\"562\" HEIGHT=\"1\"></TD>");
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
	public void addBody() throws SQLException, IOException{
		// The query runs before any result markup is written, so a SQLException here leaves only
		// the header in the response, and run then logs it.
		MediaFinderQueryResult result = getQueryResponse();
		printResultList(result);		
	}
	/**
	 * to do SQL query and construct a MediaFinderQueryResult object
	 * <br>
	 * @return a MediaFinderQueryResult object
	 */
	private MediaFinderQueryResult getQueryResponse() throws SQLException{
		//Http request contains all info about the query, such as titile,keyword etc.
		MediaFinderQueryBuilder qb = new MediaFinderQueryBuilder(m_req);
		//build SQL query from HTTP Request
		String szQuery = qb.buildQuery();
		DEBUG("QueryBuilder returns query as " + "\n" + szQuery);
		//a Statement object is needed for a JDBC query
		Statement stmt = m_db.getConnection().createStatement();
		//do SQL query, closing the statement if it fails
		ResultSet rs;
		try {
			rs = stmt.executeQuery(szQuery);
		} catch (SQLException e) {
			// Only the failure path closes the statement here; on success it stays open because
			// the result set is read later, and it is handed to MediaFinderQueryResult, which
			// printResultList closes.
			stmt.close();
			throw e;
		}
		//save in a MediaFinderQueryResult object
		MediaFinderQueryResult r = new MediaFinderQueryResult(stmt, rs);			
			return r;
	}
		
	/**
	 * print a list of search result
	 */
    private void printResultList(MediaFinderQueryResult r) throws IOException, SQLException
	{
		m_pwOut.println("<!-- Start point of Result List-->");
		// -1 marks that no row has been seen yet; after the first call it holds the first row's
		// search score, the 100% reference for later rows.
		int nFirstScore = -1;
		try {
		while (r.next()){
			nFirstScore = printResultItem(r, nFirstScore);
		}		
		m_pwOut.println("<!-- End point of Result List-->");
		} finally {
			// Runs even when printing a row throws, so the cursor is released; the end marker is
			// then not written.
			r.close();
		}
	}
	
	/**
	 * print an item
	 */
    private int printResultItem(MediaFinderQueryResult r,int nFirstScore) throws SQLException, IOException
	{
    	// validateStr turns null, empty or the text null into an italic Not Available marker and
    	// escapes everything else, so these values are already HTML.
    	String szTitle = validateStr(r.getTitle());
    	String szCateg = validateStr(r.getCategory());
    	String szDate  = validateStr(r.getContentDate());
    	String szCopyRight = validateStr(r.getCopyRight());
    	String szRelatedInfo = validateStr(r.getRelatedInfo());
    	String szComment   = validateStr(r.getComments());
    	String szCasting   = validateStr(r.getCasting());
    	String szStreamable= validateStr(r.getStreamable());
    	String szVidRowid  = validateStr(r.getVideoRowid());
    	String szFrameRowid= validateStr(r.getFrameRowid());
    	String szFrameMime = validateStr(r.getFrameMimeType());
    	// The rating is kept raw so that a null can suppress the rating cell; it is escaped when
    	// printed.
    	String szRating    = r.getRating();
		int nSrchScore = r.getSrchScore();
		int nClipID = r.getClipID();
		int nWidth = r.getWidth();
		int nHeight = r.getHeight();
		float fTimeStamp = r.getFrameTimeStamp();
		DEBUG(  " Title " + szTitle);
		DEBUG(  " Categ " + szCateg);
		DEBUG(  " Date  " + szDate);
		DEBUG(  " Cast  " + szCasting);
		
		//cacuate the relative search score
		int nScore = 10; //if null or -1 then it is exctly match!
		int nTmpScore = 10;		
		// Worked example: on the first call nFirstScore is -1, so nTmpScore takes this row's
		// score, say 80, nScore stays 10 and 80 is returned. On the next call with score 60,
		// 60/80*100 = 75, rounded, cast and divided by 10 gives 7, printed as seven stars and 70%.
		if (nFirstScore >=0)
			nTmpScore = nFirstScore;
		else 
			nTmpScore = nSrchScore;
		// A first score of zero is passed along but skips this branch, so every row then shows 10
		// stars and no division by zero happens.
		if (nFirstScore >0){
			float fScore = nSrchScore / (float)nTmpScore;
			fScore = fScore * 100;
			fScore = Math.round(fScore);
			nScore = (int)fScore / 10; //nScore 0 - 10
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0 ; i < nScore; i++){
			sb.append("*");
		}
		sb.append(" <!-- Start of Search Relevance-->");		
		sb.append(nScore *10 + "%");
		sb.append(" <!-- Stop of Search Relevance-->");
		
			
		//printing ....	
		
		m_pwOut.println("<!-- Start point of Result Item-->");
		m_pwOut.println(" \t  <BR>"); 
    	m_pwOut.println("<TABLE BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\" WIDTH=\"560\" BGCOLOR=\"#eeeeee\">"); 

        m_pwOut.println("<TR>"); 
        m_pwOut.println("<TD WIDTH=\"160\">");        
    		          		
    	// A row's URL uses the clip-id form of getVideoUrl only when PLAY_PROT is rtsp and the
    	// streamable column is QTSS, both compared ignoring case; otherwise it uses the video row
    	// id.
    	String prot = m_prop.getInitParameter("PLAY_PROT");
    	boolean bRTSP = prot != null && prot.equalsIgnoreCase("rtsp");
    	boolean bStreaming = szStreamable != null && szStreamable.equalsIgnoreCase("QTSS");    		
    	String szVideoURL = ((bStreaming && bRTSP) ? m_prop.getVideoUrl(nClipID, 1L, -1.0F) : m_prop.getVideoUrl(validateStr(szVidRowid)));
        // JPEG or GIF thumbnails get an &ext=.pict suffix and the image/pict type; any other MIME
        // type, including the Not Available marker a null turns into, embeds the image URL as it
        // is. In both cases the href carries the video URL, so clicking the thumbnail plays the
        // clip.
        if(szFrameMime.equalsIgnoreCase("image/jpeg") || szFrameMime.equalsIgnoreCase("image/gif"))
    	{
    		//Standard syntax for embeding movie, can play either in netscape or internet explorer (with QuickTime plug-in installed).
    		//target="quicktimeplayer"is for netscape to play streaming rtsp, href is for internet explorer to play play streaming prtsp
    		// don't delete any one --used by player
    		m_pwOut.println(
    			"<EMBED SRC=\"" 
    			+ m_prop.getImageUrl(szFrameRowid, MediaFinderUrlFactory.ROWID_ATTR) 
    			+ "&ext=.pict\" type=\"image/pict\" " 
    			+ "target=\"quicktimeplayer\" "
    			+ "border=\"" + "0" 
    			+ "\" href=\"" + szVideoURL + "\" "
    			+ "controller=\"false\" scale=\"tofit\" " 
    			+ "align=\"top\"" 
    			+ " width=\"" + "160\"" 
    			+ " height=\"" + "120\"" 
    			+ " >");
    	}else {
    		m_pwOut.println(
    			"<EMBED SRC=\"" 
    			+ m_prop.getImageUrl(szFrameRowid, MediaFinderUrlFactory.ROWID_ATTR) 
    			+ "\" target=\"quicktimeplayer\" " 
    			+ "border=\"" + "0" 
    			+ "\" href=\"" + szVideoURL + "\" "
    			+ "controller=\"false\" scale=\"tofit\" " 
    			+ "align=\"top\"" 
    			+ " width=\"" + "160\"" 
    			+ " height=\"" + "120\"" 
    			+ " >");
        }
      
        m_pwOut.println("</TD>");               
            	
        m_pwOut.println("<TD VALIGN=\"top\">"); 
        m_pwOut.println("<TABLE BORDER=\"0\" CELLPADDING=\"5\" CELLSPACING=\"0\" WIDTH=\"390\">"); 
	    m_pwOut.println("<TR HEIGHT=\"30\">");
	    m_pwOut.println("<TD HEIGHT=\"30\">");     	
	    

		/* title line with link to video/audio/image. Also show user rating if exist */		    	
    		String szLink;
    		
    		
    		String szUser = m_req.getParameter("USER");
    		DEBUG("User type is " + szUser);
    		// USER equal to Sherlock, in any case, opens the summary in the same window; any other
    		// value, or none, adds TARGET=new. The link text closes the title cell itself.
    		if (szUser != null && szUser.equalsIgnoreCase("Sherlock")){
	    		szLink = "\n" + "<A HREF=\"" 
    			+ escapeHTML(m_prop.getSummUrl(nClipID , m_req.getParameter("TEXTSAMPLE"),m_req.getParameter("USER"))) + "\">" 
    			+ "<FONT FACE=\"Helvetica\" SIZE=\"5\"><B>" + szTitle + "</B></FONT></A>\n" + "</TD><br> \n"; //in same window
	    	}else{
	    		szLink = "\n" + "<A HREF=\"" 
    			+ escapeHTML(m_prop.getSummUrl(nClipID , m_req.getParameter("TEXTSAMPLE"),m_req.getParameter("USER"))) + "\" TARGET=\"new\">" 
    			+ "<FONT FACE=\"Helvetica\" SIZE=\"5\"><B>" + szTitle + "</B></FONT></A>\n" + "</TD><br> \n"; //in new window
	    	}
	    m_pwOut.println(szLink);    
    		
    	// The rating gets its own right-aligned cell only when the row has one.
    	if (szRating != null){
    		m_pwOut.println("<TD HEIGHT=\"30\" ALIGN=\"right\">"
     			+ "<FONT FACE=\"Helvetica\"><B>" + escapeHTML(szRating) + "</B></FONT></TD>"); 
    	}
    	
    	m_pwOut.println("\t\t </TR> \n");    	    
	    m_pwOut.println(" <TR> \n");
	    m_pwOut.println("\t<TD COLSPAN=\"2\" VALIGN=\"top\">");
		m_pwOut.println("<FONT FACE=\"Helvetica\" SIZE=\"-1\">"); 
		m_pwOut.println("<B>" + "Search Score" + "</B>" + ": " + sb.toString() +  "<br> \n");
		// These take raw column values rather than validateStr output, so empty items are left out
		// and highLight does the escaping.
		printMetaDataItem("Copyright", r.getCopyRight());
		printMetaDataItem("Director", r.getDirector());	
		printMetaDataItem("Performers", r.getCasting());
		m_pwOut.println("</FONT></TD>"); 		
    	m_pwOut.println("</TR>");	
    	m_pwOut.println("\t</TABLE>");
    	m_pwOut.println("\t</TD>");			 
    	m_pwOut.println("\t</TR>");
    	m_pwOut.println("\t</TABLE>");
    	m_pwOut.println("<!-- End point of Result Item-->");  	
		  
		// Returning nTmpScore carries the first row's score forward: on the first call it is this
		// row's own score, and later it is the score that was passed in.
		return nTmpScore; 
	}  	
	/**
	 * Publish the page footer to the client.
	 */
    public void addFooter()
	{
		// Closes the cell, row and table that addHeader left open; unlike the base footer, it does
		// not close the writer.
		m_pwOut.println("<BR>"); 
		m_pwOut.println("   <BR>"); 
		m_pwOut.println("   <IMG HEIGHT=\"60\" WIDTH=\"468\" SRC=\"" + m_prop.getImageUrl("oracle_banner.gif",MediaFinderUrlFactory.FNAME_ATTR) + "\"> <BR>"); 
		m_pwOut.println("   </TD>"); 
		m_pwOut.println("   </TR>"); 
		m_pwOut.println("   </TABLE>");
		m_pwOut.println("\t</BODY>    ");
		m_pwOut.println("   </HTML>");

	}
	private void printMetaDataItem( String szLabel, String szItem ){

		// Null or whitespace-only values print nothing, so missing metadata leaves no empty label.
		if (szItem != null && szItem.trim().length() > 0){
			m_pwOut.println("<B>" + szLabel + "</B>" + ": " + highLight(szItem) +  "<br> \n");    			
		}			
	}
	
	
	
	private boolean validateInputStr(String v){
		if(v == null || v.trim().length() == 0) 
		return false;
		else
		return true;
	}	
	private String highLight(String szOrigTxt){
			
    		// TEXTSAMPLE may carry a prefix ending in '?', and only the text after the first '?'
    		// is matched; for example, a?star gives star.
    		String szTs = m_req.getParameter("TEXTSAMPLE");
    		if (szTs == null || szTs.length() == 0)
    			return escapeHTML(szOrigTxt);
			int n = szTs.indexOf('?');
			if (n >= 0){
		 				
				szTs = szTs.substring(n+1);
			
			
			}
			// nothing left to highlight after the '?'
			if (szTs.length() == 0)
				return escapeHTML(szOrigTxt);
			int nTsLen = szTs.length();
			// Matching runs on upper-cased copies, so it ignores case, but the output slices the
			// original text, which keeps its case.
			String szCpStr = szOrigTxt.toUpperCase();
    		String szCpTs = szTs.toUpperCase();
    		Vector v = new Vector();
    		try{
    		int nLoc = szCpStr.indexOf(szCpTs, 0);

    		// The search resumes after the whole match, so occurrences never overlap; for example,
    		// the text Star Wars star with sample star gives positions 0 and 10.
    		while (nLoc >= 0){
    			v.addElement(new Integer(nLoc));
    			nLoc = szCpStr.indexOf(szCpTs, nLoc + nTsLen);    			
    		}
    		
    		int i = 0, j = 0; 		
    		StringBuffer sbNewStrBuf = new StringBuffer();
    		Enumeration  e = v.elements();
    		// Each piece is escaped separately, so positions found in the unescaped text stay
    		// valid; for the example the two star words come out bold, italic and on a yellow
    		// background with Wars between them, each in its original case.
    		while (e.hasMoreElements()){
    			j = ((Integer)(e.nextElement())).intValue();  
    			sbNewStrBuf.append(escapeHTML(szOrigTxt.substring(i, j)));
    			sbNewStrBuf.append("<B><I style=\"background:#FFFF99\">"+escapeHTML(szOrigTxt.substring(j, j + nTsLen))+"</I></B>") ;
    			i = j + nTsLen;    			
    		}
    		   
    		// Appends the text after the last match, or the whole text when nothing matched.
    		sbNewStrBuf.append(escapeHTML(szOrigTxt.substring(i)));
    		szOrigTxt =  sbNewStrBuf.toString();
    		
    		}catch (NullPointerException ex) {
    			ex.printStackTrace();    			
    			szOrigTxt = escapeHTML(szOrigTxt);
    		}

		return szOrigTxt;
	}
    
    
}
