/*
 * Base handler that holds one request, its response writer, the properties object and the database
 * handler, and writes an HTML page in a fixed order: addPage sets the content type and then calls
 * addHeader, addBody and addFooter, which subclasses override. run wraps addPage and logs I/O and
 * database failures through the host instead of throwing them. The base addFooter closes the
 * writer, so nothing can be written after it.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
* Description: the super class for MediaFinder handler classes
*              
*/
public abstract class MediaFinderHandler{
	// A JDBC connection to Oracle database
	protected OracleDBHandler m_db;
	// Handle to a property object
	protected MediaFinderProperties m_prop;
	// servlet host of the file
	protected LogWriter m_host;
	// Http servlet request from the client
	protected HttpServletRequest m_req;
	// Http servlet response to the client
	protected HttpServletResponse m_resp;
	// writer to client, generate HTML 
	protected PrintWriter m_pwOut; 
	
	/**
	 * Constructor of MediaFinderHandler class
	 * @param request Http servlet request from the client 
	 * @param response Http servlet response to the client
	 * @param host  servlet host of the file
	 * @param prop a MediaFinderProperties object
	 * @param db an OracleDBHandler object, which encapsulates SQL quries
	 */
	public MediaFinderHandler(HttpServletRequest request, HttpServletResponse response,
						LogWriter host,	MediaFinderProperties prop, OracleDBHandler db) 
		throws SQLException, IOException
		{
		    
			m_host = host;
			m_req = request;
			m_resp = response;
			// The writer is taken once here and shared by every output method of the handler.
			m_pwOut = response.getWriter(); 
			m_db = db; 
			
			// Expose the ServletZone to the rest of the system.			
			m_prop = prop;
			// When a properties object is given, each new handler passes it the servlet path and
			// the scheme, host and port before any output is written.
			if (m_prop != null){	
				m_prop.addServletZone(m_req.getServletPath());		
				m_prop.addServerInfo(request.getScheme(), request.getServerName(), request.getServerPort());
			}
		}		
	/**
	 * publish the whole HTML page to client
	 */
	public void addPage() throws SQLException, IOException{
			// Set before the template methods write anything.
			m_resp.setContentType("text/html");
			 addHeader(); 
			 addBody();
			 addFooter();
	}
	
	/** 
	 * a template method for publishing the header to the client.
	 */
	public void addHeader() throws IOException{
		//return HTML, header = <html> and title = <title>, body = stuff in between.
		m_pwOut.println("<html>");
		m_pwOut.println("");
		m_pwOut.println("<head>");
		m_pwOut.println("<title>Oracle Corporation:MediaFinder</title>");
		m_pwOut.println("</head>");
		m_pwOut.println("");

	}
	/** 
	 * a template method for publishing the footer to the client.
	 */
	public void addFooter() throws IOException{		
		m_pwOut.println("</html>");
		m_pwOut.println("");
	    m_pwOut.close();
	}
	/** 
	 * a template method for publishing the body to the client.
	 * to be overridden by sub-classes
	 */
	public void addBody() throws SQLException, IOException{
		
	}	
	public void run(){
			try{
				this.addPage();				
			} catch(IOException ex){
				ex.printStackTrace();
				// The concrete class name is logged so the message shows which handler failed.
				LOG("From " + this.getClass().getName());
				LOG("I/O exception in RUN: " + ex.toString());				
			}catch(SQLException e){
				e.printStackTrace();
				LOG("From " + this.getClass().getName());
				LOG("Database Exception in doGet.RUN()" + e.toString());		    		
			}
	}
	/**
	 * supposed to return a string of ID for a particular handler
	 */
	public abstract String getPageId();	
	/**
	 * print out message for degbug,
	 */	
	protected void DEBUG(String szDbgMsg){
		// All logging goes through the host, so it must be non-null for DEBUG and LOG to work.
		m_host.DEBUG(szDbgMsg);
	}
	/**
	 * print out message for logging purpose,
	 */	
	protected void LOG(String szDbgMsg){
		m_host.LOG(szDbgMsg);
	}
	/**
	 * validate a string: if null, length == 0 or "null", return "not available",
	 * otherwise return it with double quotes removed and HTML special characters escaped
	 */
	protected String validateStr(String v){
		String szRetV;
		// Example: null, empty or NULL all give the italic Not Available markup, which is returned
		// unescaped so it renders as HTML.
		if (v == null || v.length() == 0 || v.equalsIgnoreCase("null"))			
			szRetV = "<I>Not Available</I> "; 
		else
			szRetV = escapeHTML(v);
		return szRetV;
	}
	protected String escapeHTML(String szOrigStr){
		// Capacity starts at the input length; each escape makes the result longer.
		StringBuffer sb = new StringBuffer(szOrigStr.length());
		for (int i = 0; i < szOrigStr.length(); i++){
			char c = szOrigStr.charAt(i);
			switch (c){
				// A double quote becomes a space, not an entity; for example, a"b<c gives a
				// b&lt;c.
				case '"':  sb.append(' '); break;
				case '&':  sb.append("&amp;"); break;
				case '<':  sb.append("&lt;"); break;
				case '>':  sb.append("&gt;"); break;
				case '\'': sb.append("&#39;"); break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}
}
