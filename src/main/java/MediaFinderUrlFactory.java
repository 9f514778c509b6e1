/*
 * Builds request URLs for image, video-clip, summary, movie-page and result requests by joining
 * configuration values read from the shared MediaFinderProperties with the caller's parameters.
 * The only state is that properties object, set once in the constructor and read on every call, so
 * URLs follow whatever values it returns at call time. Most methods write the finished URL to the
 * debug log; the height/width overloads of consGetPlayMoviePageUrl extend the URL of a shorter
 * overload rather than rebuilding it.
 */
import java.net.URLEncoder;

public class MediaFinderUrlFactory {
	public static final int ROWID_ATTR = 0;
	public static final int FNAME_ATTR = 1;
	private MediaFinderProperties m_prop;
	/**
	 * Column index is the iType passed to consGetImgUrl (ROWID_ATTR or FNAME_ATTR). Row 0 holds
	 * the query parameter name, and rows 1 to 3 hold the property keys for dataSrc, accessor and
	 * whereClause. For example, FNAME_ATTR gives "fileName=", then the values of IMG_TBL_NAME,
	 * IMG_SRC_NAME and IMG_COL_NAME; an iType other than 0 or 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String[][] IMGVALUES = { { "uid", "fileName" },
			{ "FRAME_TBL_NAME", "IMG_TBL_NAME" },
			{ "FRAME_SRC_NAME", "IMG_SRC_NAME" },
			{ "FRAME_COL_NAME", "IMG_COL_NAME" } };

	public MediaFinderUrlFactory(MediaFinderProperties prop) {
		m_prop = prop;
	}

	/**
	 * Only sValue is URL-encoded, with the platform default charset of the one-argument
	 * URLEncoder.encode; the looked-up property values are appended unchanged.
	 */
	public String consGetImgUrl(String sValue, int iType) {
		String tmp = new StringBuffer()
			.append(m_prop.getInitParameter("WEBSERVER_URL"))
			.append("/").append(m_prop.getInitParameter("SERVLET_ZONE"))
			.append("/").append(m_prop.getInitParameter("GETIMG_PROC"))
			.append("?").append(IMGVALUES[0][iType]).append("=")
			.append(URLEncoder.encode(sValue))
			.append("&dataSrc=").append(m_prop.getInitParameter(IMGVALUES[1][iType]))
			.append("&accessor=").append(m_prop.getInitParameter(IMGVALUES[2][iType]))
			.append("&whereClause=").append(m_prop.getInitParameter(IMGVALUES[3][iType]))
			.toString();

		m_prop.DEBUG(new StringBuffer("ImageUrl ")
			.append(tmp)
			.toString());
		return tmp;
	}

	/**
	 * sRowId is appended without URL-encoding, so it must already be safe to place in a query
	 * string.
	 */
	public String consGetVideoUrl(String sRowId) {
		String servletURL = m_prop.getInitParameter("GETVID_PROC");
		String servletZone = m_prop.getInitParameter("SERVLET_ZONE");
		String clipDataSrc = m_prop.getInitParameter("CLIP_TBL_NAME");
		String clipAccessor = m_prop.getInitParameter("CLIP_COL_NAME");

		String tmp = new StringBuffer()
			.append(m_prop.getInitParameter("WEBSERVER_URL"))
			.append("/").append(servletZone)
			.append("/").append(servletURL)
			.append("?")
			.append("dataSrc=").append(clipDataSrc)
			.append("&accessor=").append(clipAccessor)
			.append("&uid=").append(sRowId)
			.toString();

		m_prop.DEBUG(new StringBuffer("HTTPvideoUrl ")
				.append(tmp)
				.toString());

		return tmp;
	}

	/**
	 * The row id becomes the last path segment, after the table and column names. With ts 600 and
	 * startTime 12.5 the URL ends "/42?timeScale=600&startTime=12.5"; ts is dropped whenever
	 * startTime is left out.
	 */
	public String consGetVideoUrl(int iRowId, long ts, float startTime) {

		StringBuffer qtURLAddr = new StringBuffer()
		.append(m_prop.getInitParameter("QTSERVER_URL"))
		.append("/").append(m_prop.getInitParameter("QTSS_AGENT"))
		.append("/").append(m_prop.getInitParameter("CLIP_TBL_NAME"))
		.append("/").append(m_prop.getInitParameter("CLIP_COL_NAME"))
		.append("/").append(iRowId);
		// -1 and 0 both mean "no start time"
		if(startTime != -1 && startTime != 0)
		qtURLAddr.append("?timeScale=").append(ts).append("&startTime=").append(startTime);

		m_prop.DEBUG(new StringBuffer("QTSSvideoUrl ")
			.append(qtURLAddr.toString())
			.toString());

		return qtURLAddr.toString();
	}

	/**
	 * sUser and sTextSample are URL-encoded, a null sUser as "null" and a null sTextSample as empty,
	 * and this URL is not written to the debug log.
	 */
	public String consGetSummUrl(int iDocId, String sTextSample, String sUser) {
		return new StringBuffer()
			.append(m_prop.getInitParameter("WEBSERVER_URL"))
			.append("/").append(m_prop.getInitParameter("SERVLET_ZONE"))
			.append("/").append(m_prop.getInitParameter("WEBSERVLET"))
			.append("?ReqType=SUM&VID=")
			.append(iDocId)
			.append("&USER=").append(URLEncoder.encode(String.valueOf(sUser)))
			.append("&TEXTSAMPLE=").append(sTextSample == null ? "" : URLEncoder.encode(sTextSample))
			.toString();
	}
	
	public String consGetPlayMoviePageUrl(int iDocId) {
		String tmp = new StringBuffer()
			.append(m_prop.getInitParameter("WEBSERVER_URL"))
			.append("/").append(m_prop.getInitParameter("SERVLET_ZONE"))
			.append("/").append(m_prop.getInitParameter("WEBSERVLET"))
			.append("?ReqType=PLAYMOVIE&VID=")
			.append(iDocId)
			.toString();
		m_prop.DEBUG(new StringBuffer("PlayMoviePageUrl ")
			.append(tmp)
			.toString());

		return tmp;
	}
	
	/**
	 * The base overload already logs its own URL, so each call here produces two PlayMoviePageUrl
	 * debug lines.
	 */
	public String consGetPlayMoviePageUrl(int iDocId, int height, int width) {
		String tmp = new StringBuffer(consGetPlayMoviePageUrl(iDocId))
			.append("&height=")
			.append(height)
			.append("&width=")
			.append(width)
			.toString();

		m_prop.DEBUG(new StringBuffer("PlayMoviePageUrl ")
			.append(tmp)
			.toString());
		return tmp;
	}
	
	/**
	 * The offset is printed with Java's float formatting, so 3f becomes "FTS=3.0".
	 */
	public String consGetPlayMoviePageUrl(int iDocId, float fTimeOffset) {
			
		String tmp = new StringBuffer()
			.append(m_prop.getInitParameter("WEBSERVER_URL"))
			.append("/").append(m_prop.getInitParameter("SERVLET_ZONE"))
			.append("/").append(m_prop.getInitParameter("WEBSERVLET"))
			.append("?ReqType=PLAYMOVIE&VID=")
			.append(iDocId)
			.append("&FTS=").append(fTimeOffset)
			.toString();

		m_prop.DEBUG(new StringBuffer("PlayMoviePageUrl ")
			.append(tmp)
			.toString());
		return tmp;
	}
	
	/**
	 * Built on the time-offset overload, so FTS comes before height and width, and this also logs
	 * twice.
	 */
	public String consGetPlayMoviePageUrl(int iDocId, float fTimeOffset, int height, int width) {
		String tmp = new StringBuffer(consGetPlayMoviePageUrl(iDocId, fTimeOffset))
			.append("&height=")
			.append(height)
			.append("&width=")
			.append(width)
			.toString();

		m_prop.DEBUG(new StringBuffer("PlayMoviePageUrl ")
			.append(tmp)
			.toString());
		return tmp;
	}

	public String consQtStartMov() {
		return m_prop.getInitParameter("QT_START_MOV");
	}
	
	/**
	 * The URL has no parameters beyond ReqType=RSLT and is logged under the label SummaryPageUrl.
	 */
	public String consPostActionUrl() {
		String tmp = new StringBuffer()
			.append(m_prop.getInitParameter("WEBSERVER_URL"))
			.append("/").append(m_prop.getInitParameter("SERVLET_ZONE"))
			.append("/").append(m_prop.getInitParameter("WEBSERVLET"))
			.append("?ReqType=RSLT")
			.toString();

		m_prop.DEBUG(new StringBuffer("SummaryPageUrl ")
			.append(tmp)
			.toString());
		return tmp;
	}
}
