/*
 * Turns the Title, TEXTSAMPLE and VID request parameters into one Oracle SQL string. The
 * constructor reads the parameters and fixes the query type. buildQuery then assembles the
 * matching statement: all clips, a text search over clip comments, or a search of one clip's text
 * samples. Each statement puts a score or a constant first and then szSelFields, which fixes the
 * column positions MediaFinderQueryResult reads by index.
 */
import javax.servlet.http.HttpServletRequest;

/**
*
*   Construct the actual SQL statement according
*   to user input
*/


public class MediaFinderQueryBuilder 
{
	
	   // Query types
	static private final int SRCH_FOR_ALL = 0;
	static private final int SRCH_FOR_XML = 1;
	static private final int SRCH_FOR_TXT = 2;	
	
	   // Additional Filters
       // filter: premier date
	static private final int SRCH_FILTER_NONE = 0x00;
	static private final int SRCH_FILTER_PREMIER_DATE = 0x01;
						 
	   // instance varaiables here
	private int 		m_iQryType;
	private String 		m_szQueryString;
	private int			m_iQryFilter;
	private String 		m_szTitle;
       	private String 		m_szTextInfo;
      	private String 		m_szVid;
	/**
	 * Both are read only by buildPremierDateClause: m_szToday is MM/DD/YYYY text, or blank for the
	 * database's current date, and m_szPremierDate is a day count compared against premier_date
	 * minus that day.
	 */
	private String 		m_szPremierDate, m_szToday;
	
	// Ordering of these IS important to MediaFinderQueryResult class
    public static String szSelFields =
  		 "C.rowid,        " +
	      	"C.vid,          " + // used to obtain the video thru servlet
	      	"C.fname,    " +  // used to obtain the still picture through the servlet
	      	"C.title,        " +
		"C.content_date, " +
		"C.cpyrght,      " +
		"C.info,     " +
		"C.premier_date, " +
		"C.producer,     " +
		"C.director,     " +
		"C.casting,  " +
		"C.category,     " +
		"C.rating,       " +
		"C.related_info, " +
		"C.comments, " +
		"C.streamable,   " +
		"C.clip.width,   " +   // for streamable video
		"C.clip.height,                              " +  // for streamable video
	      	"F.rowid,        " +
	      	"F.time_stamp,   " +
	      	"F.snapshot.mimetype ";
	

	public MediaFinderQueryBuilder( HttpServletRequest req)
	{
		buildFromReq( req ); // init member variables from req.
	}

	
	/**
	 * buildFromReq always sets one of the three types, so the default branch is not reached and
	 * each call rebuilds and returns the same string.
	 */
	public String buildQuery()
	{
		switch ( m_iQryType )
		{
		case SRCH_FOR_ALL:
				processSrchForAll();
				break;
		case SRCH_FOR_XML:
				processSrchForXML();
				break;
		case SRCH_FOR_TXT:
				processSrchForTxt();
				break;
		default: ;
		}
		
		return m_szQueryString;
	}


	private void processSrchForAll()
	{
		// The constant 100 fills the score column, so every row reports score 100. The subquery
		// keeps only each clip's frame with the smallest time_stamp, giving one row per clip
		// unless two frames share that time.
		m_szQueryString = new StringBuffer()
					.append("SELECT DISTINCT 100, ")
		      			.append(szSelFields).append("\n")
		      			.append("FROM frametable F, clipstable C ")
	      	  		.append("WHERE F.fid = C.vid ")
              		.append("AND F.time_stamp = (")
              		.append("  SELECT MIN( F1.time_stamp ) FROM frametable F1  ")
              		.append("WHERE F1.fid = C.vid )  ")
              		.append( buildPremierDateClause() )
              		.toString();
	}


	private void processSrchForXML()
	{
		// The label 99 ties SCORE(99) to the CONTAINS(..., 99) appended below, so S is the
		// text-search score used for ordering; this query adds no premier-date condition.
		StringBuffer sbQryStr = new StringBuffer()
				.append("SELECT DISTINCT SCORE(99) S, ")
		      		.append(szSelFields).append("\n")
		      		.append("FROM  clipstable C, frametable F ")
			        .append("WHERE F.fid = C.vid ")
		      		.append("AND F.time_stamp = ( ")
		      		.append(" SELECT MIN( F1.time_stamp ) FROM frametable F1  ")
		      		.append("WHERE F1.fid = C.vid )  ")
		      		.append("AND CONTAINS( C.clip.comments, ' ");
		// bSepSign records that a title term is already in the search text, so the text term is
		// joined with & and both must match. With Title=news and TEXTSAMPLE=sport the search text
		// is ( news WITHIN MEDIATITLETAG ) & (sport).
		boolean bSepSign = false;
		
		if ( validateInputStr( m_szTitle )) {
			sbQryStr.append(" ( ").append(escapeQuotes(m_szTitle))
				.append(" WITHIN MEDIATITLETAG ) ");
			bSepSign = true;
		}
		
		if ( validateInputStr( m_szTextInfo )) 
		{
			if ( bSepSign ) 
				sbQryStr.append(" & ");
			sbQryStr.append(" (").append( escapeQuotes(m_szTextInfo)).append(") ");
			
		}
		sbQryStr.append(" ', 99 ) > 0 ");

		sbQryStr.append("ORDER BY S DESC");


		m_szQueryString = sbQryStr.toString();

	}
	
	private void processSrchForTxt()
	{
		// VID names the clip, and that clip's text-sample rows are searched with TEXTSAMPLE
		// wrapped in $( ). The MYABS subquery keeps, for each matching sample, the frames whose
		// MYABS value against that sample's time_stamp equals the minimum over the clip's frames.
		m_szQueryString = new StringBuffer()
					.append("SELECT DISTINCT SCORE(99) S, ")
		      			.append(szSelFields).append("\n")
		      			.append("FROM txtSampleTable T, frametable F, clipstable C ")
	      	  		.append(" WHERE  F.fid = '").append(escapeQuotes(m_szVid)).append("'")
	      	  		.append(" AND F.fid = T.clipid ")
	      	  		.append(" AND C.vid = F.fid ")
	      	  		.append(" AND  ( CONTAINS( T.text_info, '")
	      	  		.append(new StringBuffer("$(").append(escapeQuotes(m_szTextInfo)).append(")").toString())
	      	  		.append("', 99 )")
	      	  		.append(" > 0 ) AND ")
	      	  		.append(" MYABS( F.time_stamp , T.time_stamp ) = ")
		 	  	.append(" (  SELECT MIN(MYABS(  F1.time_stamp, T1.time_stamp )) ")
			        .append(" FROM   txtSampleTable T1, frameTable F1 ")
			        .append(" WHERE T.time_stamp = T1.time_stamp AND ")
			        .append(" T.clipid = T1.clipid AND F1.fid = F.fid) ")
	      	  		.append( buildPremierDateClause() )
				.append(" ORDER BY S DESC")
			        .toString();
	}

	
	private String buildPremierDateClause()
	{
		String szToday = this.m_szToday;
		
		// form the string TO_DATE( szToday, 'MM/DD/YYYY')
		if ( szToday == null || szToday.trim().length() <= 0 )
			 szToday = "SYSDATE";  // not in quotes!
		else
			 szToday = new StringBuffer()
				.append("TO_DATE('").append(szToday.trim())
				.append("', 'MM/DD/YYYY')").toString();
		
		// With m_szPremierDate 30 and a blank m_szToday, the clause is AND 0 < C.premier_date -
		// SYSDATE AND C.premier_date - SYSDATE < 30. That keeps clips whose premier lies after now
		// and less than 30 days ahead; a blank m_szPremierDate adds nothing.
		if ( m_szPremierDate != null && m_szPremierDate.trim().length() > 0  )
			  return new StringBuffer()
				.append(" AND 0 < C.premier_date - ").append(szToday)
				.append(" AND ")
				.append("C.premier_date - ").append(szToday)
				.append(" < ")
				.append(m_szPremierDate).append(" ")
				.toString();  
		return "";

	}  

	
	private boolean validateInputStr(String co)
	{
	if ( co != null && co.trim().length() != 0 )
		return true;
	else
		return false;
	}


	   // doubles single quotes so user input cannot end an SQL string literal
	private String escapeQuotes(String co)
	{
	if ( co == null )
		return co;
	return co.replace("'", "''");
	}

   
    private String getRequestParameter( HttpServletRequest req, String szPara)
    {
    return req.getParameter( szPara );
    }
    
    
   
    /** This method will decide the query type based on request parameters;
     *  all records are selected if there are no inputs
     */
    private void  buildFromReq( HttpServletRequest req )
    {
      	 boolean hasTitle = false;
      	 boolean hasTxtInfo = false;

	 m_szTitle = getRequestParameter( req, "Title" );
	 m_szTextInfo = getRequestParameter( req, "TEXTSAMPLE" );
	 m_szVid = getRequestParameter( req, "VID" );
	
	 if (validateInputStr( m_szTitle ))
	 	hasTitle = true;
	 
	 if (validateInputStr( m_szTextInfo ))
	 	hasTxtInfo = true;
	 	
	 // A non-blank VID selects the text-sample search even when Title is also given. Otherwise a
	 // title or text gives the comments search, and neither gives all clips; for example,
	 // Title=news with VID blank gives SRCH_FOR_XML.
	 if (validateInputStr( m_szVid ) )
	 	 m_iQryType = SRCH_FOR_TXT;
	 else if ( !hasTitle && !hasTxtInfo )
	 	m_iQryType = SRCH_FOR_ALL;
	 else 
	 	m_iQryType = SRCH_FOR_XML;
    }


}
