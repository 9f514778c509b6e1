/*
 * Runs the MediaFinder web front end. At startup it opens the database through OracleDBHandler and
 * loads MediaFinderProperties from it. For each GET or POST it builds one handler object, chosen
 * by the ReqType parameter, and runs it. The servlet also serves as the LogWriter for the helpers
 * it creates: LOG text goes to standard error, and DEBUG text appears only when the DEBUG property
 * is YES.
 */
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

  /**
	* This is the Mediafinder servlet. It passes each request to a handler
	* chosen by the ReqType request parameter.
	*/

public class MediaFinderServlet extends HttpServlet 
				implements LogWriter	
{
    protected OracleDBHandler  m_dbHdlr;
    protected MediaFinderProperties m_prop;
    
    
    public void init( ServletConfig config )
    	throws ServletException
    {
        super.init( config );
        try
        {
            /* setup database connection
             */
            m_dbHdlr = new OracleDBHandler( this );
            m_dbHdlr.init( config );

            /*
             * setup MediaFinder properties
           */
            m_prop = new MediaFinderProperties( this, config ); 
            // m_prop is assigned before init runs, so DEBUG calls made while the properties load
            // can already read the DEBUG setting through it.
            m_prop.init( m_dbHdlr );
        }
        catch ( Exception ex )
        {
            LOG( new StringBuffer("MediaFinder servlet init error: ")
					.append(ex.toString()).toString() );
            // Throwing ServletException from init tells the container the servlet could not start.
            throw new ServletException( ex );
        }
    }
    
    
    public void destroy()
    {
         try
         {
            m_dbHdlr.closeAll();
         }
         catch (Exception e)
         {
             System.err.println("MediaFinderServlet.destroy. Entered Exception Handler");
             e.printStackTrace();
         }
    }
    public void doGet( HttpServletRequest req, HttpServletResponse res )
                        throws ServletException, IOException
    {
        DEBUG("HTTP GET request issued against MediaFinderServlet");
        // Every exception from doBoth, including ServletException and IOException, is caught and
        // logged here and never reaches the container.
        try { doBoth( req, res ); }
        catch ( SQLException ex ) { LOG(new StringBuffer("SQL error happened in doGet: ").append(ex).toString()); }
        catch ( Exception ex ) { LOG(new StringBuffer("Error happened in MediaFinderServlet:doGet(): ").append(ex).toString()); }
    }

    public void doPost( HttpServletRequest req, HttpServletResponse res )
			throws ServletException, IOException
    {

        try { doBoth( req, res ); }
        catch ( SQLException ex ) { LOG(new StringBuffer("SQL error happened in doPost").append(ex).toString()); }
        catch ( Exception ex ) { LOG(new StringBuffer("Error happened in MediaFinderServlet:doPost() ")
					.append(ex).toString());
						ex.printStackTrace(); }
    }

   public void doBoth( HttpServletRequest req, HttpServletResponse res )
			throws ServletException, IOException, SQLException
    {
        DEBUG("LOG In BOTH of MediaFinderServlet ");
        MediaFinderHandler handler = null ;

        String reqType = req.getParameter( "ReqType" );
        DEBUG(new StringBuffer("Request type is ").append(reqType).toString() );
        // The match ignores case, so ReqType=rslt also picks the post handler. A missing ReqType
        // counts as GET, and an unknown value leaves handler null so nothing runs.
        if ( reqType == null || reqType.equalsIgnoreCase("GET") )
        {
                handler = new MediaFinderDoGetHandler( req, res, this, m_prop, m_dbHdlr );
        } 
        else if ( reqType.equalsIgnoreCase("RSLT")  )
        {
                handler = new MediaFinderDoPostHandler( req, res, this, m_prop, m_dbHdlr );
        }
	 else if ( reqType.equalsIgnoreCase("SUM") )
        {
        	handler = new MediaFinderSummaryHandler( req, res, this, m_prop, m_dbHdlr );
        }
	 else if ( reqType.equalsIgnoreCase("PLAYMOVIE"))
	{
		handler = new MediaFinderPlayMovieHandler( req, res, this, m_prop, m_dbHdlr);
	}

        if ( handler != null ) handler.run();
    }
    
    public void LOG(String logMsg )
    {
            System.err.println( new StringBuffer("[LOG] ").append(logMsg).toString());
    }

    public void DEBUG( String msg )
    {
        // The flag is read through MediaFinderProperties, so a DEBUG row in ServletProps wins over
        // the init parameter; any value other than YES, in any case, turns debug output off.
        String strFlag = m_prop.getInitParameter("DEBUG");
        if ( strFlag == null ) return;
        if ( strFlag.equalsIgnoreCase("YES"))
            LOG( new StringBuffer(" <DEBUG> ").append(msg).toString());
    }
}
