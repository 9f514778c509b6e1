/*
 * Writes the player page for one clip. addBody first calls buildPlayUrlByProtocol, which reads
 * FTS, looks up the clip named by VID and its frame at that time stamp in one query, and stores
 * the frame row id, MIME type, height and width in fields. Those fields then size and source an
 * embedded QuickTime object, so the query must run before they are read. A script clicks the
 * embedded movie three seconds after the page loads, so playback starts without user action.
 */
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
* Description: This class publishes the player page for a single clip.
*/


public class MediaFinderPlayMovieHandler extends MediaFinderHandler{
	/**
	 * Filled by buildPlayUrlByProtocol; these stay null or 0 until that query has run.
	 */
	private String m_szFrameRowid = null;
	private String m_szFrameMime = null;
	private int m_iHeight = 0;
	private int m_iWidth = 0;
	
    public MediaFinderPlayMovieHandler(
    	HttpServletRequest req, 
    	HttpServletResponse resp, 
    	MediaFinderServlet host, 
    	MediaFinderProperties prop, 
    	OracleDBHandler db) 
    	throws SQLException, IOException 
    {
		super(req, resp, host, prop, db);
    }

	/**
	 * Return page ID of current page
	 * <B>PLAYMOVIE</B>
	 */
	public String getPageId(){
		return "PLAYMOVIE";
	}
	
	/**
	 * Unlike the base run, failures are only logged, with no stack trace and no class name.
	 */
	public void run(){
		try{		
			addPage();
		} catch(IOException ex){
			LOG("I/O exception when publishing playmovie page" + ex.toString());
		}catch(SQLException e){
			LOG("Database Access Error when publishing playmovie page" + e.toString());		    		
		}
	}
	
	public void addHeader() throws IOException{
		m_pwOut.println("<html>");
    	m_pwOut.println("<!-- START TITLE -->");
    	m_pwOut.println("<head>");
    	m_pwOut.println("<meta http-equiv=\"content-type\" content=\"text/html;charset=iso-8859-1\">");
    	m_pwOut.println("<meta name=\"generator\" content=\"Adobe GoLive 4\">");
    	
    	m_pwOut.println("<title>Player</title>");
    	m_pwOut.println("<!-- END TITLE -->");
    	
        m_pwOut.println("<!-- START HEAD CLOSE -->");
    	m_pwOut.println("</head>");
    	m_pwOut.println("<!-- END HEAD CLOSE -->");
    	m_pwOut.println("");
	}

	public void addFooter() throws IOException{
    	m_pwOut.println("</body>");
    	m_pwOut.println("</html>");
      	m_pwOut.println("");    
      	m_pwOut.close();   	
      	
	}
    public void addBody()throws SQLException, IOException
	{
				
    	String szVid = m_req.getParameter("VID");
    	String szFts = m_req.getParameter("FTS");    	
    	
    	// Must come first: it fills the frame fields used below for the size fallback and the
    	// embed source.
    	String szURL = this.buildPlayUrlByProtocol(szVid, szFts);
    	
    	int iNewH = -1;
    	// An explicit height and width win and get 12 and 8 pixels of padding; otherwise the
    	// frame's stored size is used. Example: height=240 gives 252. The value must parse as an
    	// integer.
    	String szH = m_req.getParameter("height");
    	if (szH != null && szH.trim().length() > 0){
    		iNewH = Integer.valueOf(szH.trim()).intValue() + 12;   //add 12 pixels    		
    	}else 
    		iNewH = m_iHeight;
    	
    	int iNewW = -1;
		szH = m_req.getParameter("width");
    	if (szH != null && szH.trim().length() > 0){
    		iNewW = Integer.valueOf(szH.trim()).intValue() + 8;   //add 8 pixels
    	}else 
    		iNewW = m_iWidth;
    	
    		
    		 // Used by netscape - don't touch this embed tag 		
    		 m_pwOut.println("<embed name =\"myMovie\" "  
    		 	+ "height=\"" 
    		 	+iNewH + "\" "
    		 	+ "pluginspage=\"http://www.apple.com/quicktime/download/\" "
    		 	+ "src=\"" 
    		 	+ m_prop.getImageUrl(m_szFrameRowid, MediaFinderUrlFactory.ROWID_ATTR) 
    		 	+ "&ext=.pict\" "
    			+ "type=\"image/pict\" " 
    			+ "width=\"" + iNewW + "\" "
    			+ "target=\"myself\" border=\"0\" "
    			+ "href=\"" + szURL + "\" "
    			+ "controller=\"false\" scale=\"tofit\" " 
    			+ "align=\"top\">");  
    	
    	// Javascript that clicks the movie after a delay
		m_pwOut.println("<script language=\"JavaScript\">");                 
		m_pwOut.println("<!-- hiding java script");				
		// The 3000 ms timer clicks the embed named myMovie, so that name must match the embed tag
		// above.
		m_pwOut.println("  timer = setTimeout('document.myMovie.click()', 3000);");	
		m_pwOut.println(" // end of hiding java script  -->");	
		m_pwOut.println("</script>");												
					
    }        
    
    private String buildPlayUrlByProtocol(String szVid, String szFts) throws SQLException{
    	float f;
    	// A blank or unparsable FTS becomes -1, which still goes into the query as the frame time
    	// stamp.
    	if (szFts != null && szFts.trim().length() != 0){
    		try{
    			f = Float.valueOf(szFts).floatValue();    			
    		}catch(NumberFormatException ex){
    			ex.printStackTrace();
    			DEBUG("Number of format error when trying to convert a string to int for FrameTimeStamp");
    			f = -1;    			
    		} 
    	}else 
    		f = -1;
    	
    	String szFlPth = null;
    	String szVidRowid = null;
    	int nVid = -1;
    	PreparedStatement stmt = null;
    	
    	try{
	    	String szQry = buildSumQuery(f);
			DEBUG("In PlayMovieHandler, szQry is : "+ "\n" + szQry + "\n"); 
	    	stmt = m_db.getConnection().prepareStatement(szQry);    	
	    	// VID is bound as a string to the single placeholder.
	    	stmt.setString(1, szVid);
	    	ResultSet rs = stmt.executeQuery();		
			// Only the first matching row is read; columns 1 to 7 follow the SELECT order in
			// buildSumQuery.
			rs.next();
	    	szVidRowid = rs.getString(1);
	    	nVid = rs.getInt(2);
	    	szFlPth = rs.getString(3);
	    	m_szFrameRowid = rs.getString(4);
	    	m_szFrameMime = rs.getString(5); 
	    	m_iHeight = rs.getInt(6);
	    	m_iWidth = rs.getInt(7);
	    	rs.close();	    	
    	}catch(SQLException e){
    		e.printStackTrace();
    		DEBUG("Error in db query inside PlayMovieHandler");
    		throw e;
    	}finally{
    		// The statement is closed whether or not the query worked; a SQLException is logged
    		// and rethrown to run.
    		if (stmt != null)
    			stmt.close();
    	}
    	
    	String prot = m_prop.getInitParameter("PLAY_PROT");
    	boolean bRTSP = prot != null && prot.equalsIgnoreCase("rtsp");
    	boolean bStreaming = szFlPth != null && szFlPth.equalsIgnoreCase("QTSS");    		
    	
    	// Same choice as on the results page: the clip-id URL with the parsed time stamp only for
    	// rtsp together with QTSS, else the row-id URL.
    	return ((bStreaming && bRTSP) ? m_prop.getVideoUrl(nVid, 1L, f) : m_prop.getVideoUrl(validateStr(szVidRowid)));
    	
    }
    
    // the clip id is bound as the single query parameter
    private String buildSumQuery(float fFts) {  
    	StringBuffer szRetVal = new StringBuffer();
		szRetVal.append("SELECT C.rowid, C.vid, C.streamable, ");
		szRetVal.append("F.rowid, F.snapshot.mimetype, F.snapshot.height, F.snapshot.width ");
    	szRetVal.append("FROM clipstable C, frametable F " );
    	szRetVal.append("WHERE C.vid = ?");    	
		szRetVal.append(" AND F.fid = C.vid ");
		// The time stamp is joined in as text, not bound; for example, FTS 12.5 gives F.time_stamp
		// = 12.5, and a missing FTS gives -1.0.
		szRetVal.append(" AND F.time_stamp = " + fFts);    	
    	return szRetVal.toString();
	}

}
