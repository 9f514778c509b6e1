/*
 * Reads the three text-sample columns of a summary search row by fixed position, on top of the
 * column readers inherited from MediaFinderQueryResult.
 */
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MediaFinderSummaryQueryResult extends MediaFinderQueryResult 
{
	/** Constructor 
	 * @param st st
	 * @param rset rset
	 */
	public MediaFinderSummaryQueryResult(Statement st, ResultSet rset)
	{
		super(st, rset);
	}
	
	public String getTextInfo() throws SQLException
	{
		// The position must stay in step with the select list of the query that produced the row.
		return m_dbRset.getString(23);
	}

	public int getTextTrackId() throws SQLException
	{
		return m_dbRset.getInt(24);
	}

	public float getTextTimeStamp() throws SQLException
	{
		return m_dbRset.getFloat(25);
	}
}
