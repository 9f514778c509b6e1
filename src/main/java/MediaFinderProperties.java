/*
 * Holds the servlet's named settings: it reads them once from the ServletProps table into a
 * Hashtable, and it falls back to the servlet's init parameters for names the table lacks. init
 * fills the table and then builds a MediaFinderUrlFactory around this object. Every URL getter
 * forwards to that factory, so init must have succeeded before any URL is requested. Callers can
 * add derived entries, such as the servlet zone, the servlet name and the server URL, to the same
 * table after init. Log and debug text goes to the LogWriter given at construction.
 */
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class MediaFinderProperties
{

	/**
	 * Database rows and the entries from addServletZone and addServerInfo share this table; a
	 * later put under the same name replaces the earlier value.
	 */
	private Hashtable m_htProps = new Hashtable();
    private LogWriter m_host;
	private ServletConfig m_config;
	/**
	 * Stays null until init gets through every row.
	 */
	private MediaFinderUrlFactory m_urlFactory;


    public MediaFinderProperties( LogWriter host, ServletConfig config )
      										throws ServletException 
	{
	     m_host = host;       
         	 m_config = config;   // for the fall-back to the native config
	
	}

	

	public void  init( OracleDBHandler odbHdlr )
	{
		String szSQL = "SELECT * FROM ServletProps";
		try {
			Statement stmtQry = odbHdlr.getConnection().createStatement();
			ResultSet rset =  stmtQry.executeQuery( szSQL );
			String szKey, szVal;
			while ( rset.next() ) {
					szKey = rset.getString("PROPNAME");
					szVal = rset.getString("PROPVALUE");
					// A repeated PROPNAME keeps the value of the last row read. A null name or
					// value makes Hashtable.put throw NullPointerException, which lands in the
					// generic catch and stops the loop with only the earlier rows stored.
					m_htProps.put( szKey, szVal );
					DEBUG( new StringBuffer("PropName ")
					      	.append(szKey)
						.append(" , PropValue ")
						.append( szVal).toString() );
			}
			rset.close();
			stmtQry.close();

			// construct the url factory for later actions
			m_urlFactory = new MediaFinderUrlFactory( this );
		}
		catch ( SQLException ex ) {
			// Errors are logged and not rethrown, so the caller's init carries on with whatever
			// rows were stored before the failure and with m_urlFactory left null.
			ex.printStackTrace();
			LOG( new StringBuffer("Database connection/access error")
					.append(ex.toString()).toString() );
		}
		catch ( Exception ex) {
			LOG(new StringBuffer("Cannot init MediaFinderProperties class")
					.append(ex.toString()).toString() );
		}
	}
	
	
	   /**
	    *  Returns the names of the properties loaded from the database
	    */
	public Enumeration getInitParameterNames()
	{
		return m_htProps.keys();
	}

	   /**
	    *  Returns a property loaded from the database,
	    *  or the servlet's init parameter if there is none
	    */
	public String getInitParameter( String name )
	{
		// A name present in the table wins over an init parameter of the same name; null comes
		// back only when neither source has it.
		String s = (String)m_htProps.get(name);
		
		if ( s == null )
			s = m_config.getInitParameter( name );  // fall back
		return s;
	}
	

	public void addServletZone( String szServletPath  )
	{
		DEBUG(new StringBuffer(" *** servlet path is ")
				.append(szServletPath).toString() );
		try {
			// e.g. /quicktime/mediafinder/mf.dll: the zone is the part between
			// the leading slash and the last slash, the servlet the rest
			int begIdx = szServletPath.lastIndexOf("/");
			// If the only slash is the leading one, as in /mf.dll, begIdx is 0 and substring(1,0)
			// throws; a path with no slash or a null path fails too. In those cases neither key is
			// stored and only the debug message below appears.
			m_htProps.put( "SERVLET_ZONE", szServletPath.substring(1,begIdx) );
			m_htProps.put( "WEBSERVLET", szServletPath.substring(begIdx+1) );
		}
		catch ( Exception ex ) {
			DEBUG("Servlet zone property cannot be added to system property table");
		}
	}
	
	

	public void addServerInfo( String szProtocol, String szServer, int port )
	{
		String strUrl = new StringBuffer()
					.append(szProtocol).append("://")
					.append(szServer).append(":")
					.append(port).toString();
		try {
			m_htProps.put( "WEBSERVER_URL", strUrl);
		}
		catch ( Exception ex ) {
			DEBUG("Web server (Name and port ) cannot be added to system property table");
		}
	}
	
	
	// Here are methods delegated to the url factory
	
	public String getImageUrl( String imgFileName, int iType)
	{
		return m_urlFactory.consGetImgUrl( imgFileName, iType );

	}
	
	public String getSummUrl( int vid,  String  szTextSample, String szUser )
	{
		return m_urlFactory.consGetSummUrl( vid, szTextSample, szUser );
	}
	
	public String getVideoUrl(  String szVid  )
	{
		return m_urlFactory.consGetVideoUrl( szVid );
	}

	public String getVideoUrl( int vid, long ts, float startTime )
	{
		return m_urlFactory.consGetVideoUrl( vid, ts, startTime );
	}
	
	public String getPlayMoviePageUrl( int vid )
	{
		return m_urlFactory.consGetPlayMoviePageUrl( vid );
	}

	public String getPlayMoviePageUrl( int vid, int nheight, int nwidth )
	{
		return m_urlFactory.consGetPlayMoviePageUrl( vid, nheight, nwidth );
	}

	public String getPlayMoviePageUrl( int vid, float fMovieStartTime )
	{
		return m_urlFactory.consGetPlayMoviePageUrl( vid, fMovieStartTime );
	}

	public String getPlayMoviePageUrl( int vid, float fMovieStartTime, int nheight, int nwidth )
	{
		return m_urlFactory.consGetPlayMoviePageUrl( vid, fMovieStartTime,
						nheight,  nwidth );
	}

	public String getQtStartMov() {
		return m_urlFactory.consQtStartMov();
	}


	public String getActionUrl()
	{
		return m_urlFactory.consPostActionUrl();
	}


	public String getHomePageUrl()
	{
	return null;
	}


	
    public void LOG(String logMsg )
    {
            m_host.LOG( logMsg );
    }


    public void DEBUG( String msg )
    {
            m_host.DEBUG( msg );
    }
    
    

    
    
  
}
