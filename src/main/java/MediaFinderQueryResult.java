/*
 * Wraps a JDBC Statement and the ResultSet it produced for one MediaFinder query, and exposes the
 * current row's columns by position. Callers advance with next() and read the accessors only after
 * next() has returned true; close() releases both objects. Positions follow the select list built
 * by MediaFinderQueryBuilder: column 1 is the score and each szSelFields entry sits one place
 * later, so C.rowid is column 2 and F.snapshot.mimetype is column 22.
 */
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MediaFinderQueryResult
{
    protected ResultSet m_dbRset;
    protected Statement m_stmt;
    
   


    public MediaFinderQueryResult( Statement stmt, ResultSet rset )
    {
        m_dbRset = rset;
	 	m_stmt = stmt;
    }
    
    
    public boolean next() throws SQLException
    {
        try {
            return m_dbRset.next();
        }
        catch ( SQLException ex )
	    {
            // The trace is printed and the exception rethrown, so the caller still sees the
            // failure.
            ex.printStackTrace();
            throw ex;
	   }
    }

   /** 
    * Close the result set and the related statement
    */
    public void close()
    {
    // Close failures are only printed, never thrown to the caller.
    try {
            m_dbRset.close();
            m_stmt.close();
          }
    catch ( SQLException ex )
    {
         ex.printStackTrace();
    }
   }


   /**
    *  Methods from here on are the accessors to individual columns
    *  by their position in the select list
    */

    public int getSrchScore()   throws SQLException
    { return m_dbRset.getInt(1); }


    public String  getVideoRowid() throws SQLException
    {return m_dbRset.getString(2);}

    /**
     * Column 3 is C.vid, the clip id; getInt returns 0 when that value is SQL NULL.
     */
    public int getClipID()      throws SQLException
    {return m_dbRset.getInt(3);}

    public String getFileName()    throws SQLException
    { return m_dbRset.getString(4);}

    public String  getTitle()   throws SQLException
    {return m_dbRset.getString(5);}

	public String getContentDate() throws SQLException
    {return m_dbRset.getString(6);}

    public String getCopyRight()    throws SQLException
    {return m_dbRset.getString(7);}

    public String  getInformation() throws SQLException  // information
    {return m_dbRset.getString(8);}

    public Date getPremierDate()        throws SQLException
    {return  m_dbRset.getDate(9);}

    public String getPremierDateAsString()        throws SQLException
    {
        Date date = m_dbRset.getDate(9);
        // java.sql.Date.toString gives the yyyy-mm-dd form; a NULL premier_date gives null rather
        // than a string.
        return (date!=null)?date.toString():null;
    }

    public String getProducer()     throws SQLException   // producer
    {return m_dbRset.getString(10);}

    public String getDirector()      throws SQLException
    { return m_dbRset.getString(11);} // director

	public String getCasting()        throws SQLException
	{return m_dbRset.getString(12);}    // casting

	public String getCategory()    throws SQLException
	{return m_dbRset.getString(13);}

	public String getRating()      throws SQLException
	{return  m_dbRset.getString(14);}


	public String getRelatedInfo() throws SQLException   // related info
	{return m_dbRset.getString(15);}

	public String getComments()     throws SQLException  // comments
	{return m_dbRset.getString(16);}


	public String getStreamable() throws SQLException
	{return  m_dbRset.getString(17);}

	/**
	 * Width and height come back as 0 when the stored value is SQL NULL, since getInt maps NULL to
	 * 0.
	 */
	public int getWidth()             throws SQLException       //clip.width
	{return m_dbRset.getInt(18); }

	public int getHeight()            throws SQLException       //clip.height
	{return m_dbRset.getInt(19); }


    public String  getFrameRowid()    throws SQLException
    {return m_dbRset.getString(20);}

    // logs the time stamp read both as float and as double
    public float getFrameTimeStamp() throws SQLException
    {  float f = m_dbRset.getFloat(21);
    	System.err.println(new StringBuffer("\nFrom Rowdbrslt, float=").append(f).toString());
    	double d = m_dbRset.getDouble(21);
    	System.err.println(new StringBuffer("\nFrom Rowdbrslt, double=").append(d).toString());
    	// Only the float is returned; the double is read only for the log line above.
    	return f;}

     public String  getFrameMimeType()    throws SQLException
    {return  m_dbRset.getString(22);}


}
