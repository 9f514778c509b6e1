import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.servlet.ServletConfig;

import oracle.jdbc.driver.OracleDriver;

/**
 * This is a fixed pool handed out round robin. Connections are shared rather than checked out, and
 * all of them have auto-commit off.
 */
public class OracleDBHandler {

	private final static int ms_iRadix = 10;
	private final static int ms_iNUM_OF_CONNS = 5;
	private LogWriter m_log;
	private ServletConfig m_config;
	private Connection[] m_conns;
	private int m_iNumOfConns;
	private int m_iClientCounter;

	public OracleDBHandler(LogWriter log) {
		m_log = log;
	}

	public void init(ServletConfig config) throws SQLException {
		m_log.LOG("Init stage for OracleDBHandler");
		m_config=config;
		// A missing or non-decimal MAXCONNS falls back to 5. A value of 0 leaves an empty pool,
		// and getConnection then throws ArithmeticException.
		String sNumOfDBConns = m_config.getInitParameter("MAXCONNS");

		// if no number of connections specified, use the default value
		if (sNumOfDBConns == null)
			m_iNumOfConns = ms_iNUM_OF_CONNS;

		else {
			// check number of connections's format
			try {
				m_iNumOfConns = Integer.parseInt(sNumOfDBConns, ms_iRadix);
			} catch (NumberFormatException e) {
				m_log.LOG("Bad format of number_of_dbConns in Property file "
						+ e.toString());
				m_iNumOfConns = ms_iNUM_OF_CONNS;
			}
		}

		m_log.LOG("Maximum size of the connection pool is " + m_iNumOfConns);
		m_log.LOG(m_iNumOfConns + " DB Connection pool, initializing...");
		
		//set up the connection pool
		m_conns = new Connection[m_iNumOfConns];
		// The driver is registered before any getConnection call so that DriverManager can accept
		// the ORCL_DRIVER URL.
		DriverManager.registerDriver(new OracleDriver());
		String sDriver = m_config.getInitParameter("ORCL_DRIVER");
		String sUsername = m_config.getInitParameter("ORCL_USER");
		String sPassword = m_config.getInitParameter("ORCL_PASSWORD");

		m_log.LOG("driver is "+sDriver);
		m_log.LOG("username is "+sUsername);
		m_log.LOG("password is "+(sPassword == null ? "null" : "****"));
		
		// If any connection fails, the ones already opened are closed and init throws.
		try {
		for (int i=0;i<m_iNumOfConns;i++) {
			m_log.LOG("Connection[" + i + "] in processing");
			m_conns[i] = DriverManager.getConnection(sDriver, sUsername, sPassword);
			m_conns[i].setAutoCommit(false);
			m_log.LOG("Connection[" + i + "] created successfully!");
		}
		} catch (SQLException e) {
			closeAll();
			throw e;
		}
	} //init

	public synchronized Connection getConnection() throws SQLException {
		// The counter picks the slot, so counter 7 with 5 connections gives slot 2. floorMod keeps
		// the slot in range once the counter has wrapped to negative values.
		Connection conn = m_conns[Math.floorMod(m_iClientCounter, m_iNumOfConns)];
		try {
			if(!conn.isClosed()) {
				m_iClientCounter++;
				return conn;
			}
		} catch (SQLException sqle) {
			m_log.LOG("Dangling connection to DB, restore it");
			close(conn);
		}
		
		// the pooled connection is unusable, replace it with a fresh one
		DriverManager.registerDriver(new OracleDriver());
		Connection newConn = DriverManager.getConnection(m_config.getInitParameter("ORCL_DRIVER"),
								m_config.getInitParameter("ORCL_USER"),
								m_config.getInitParameter("ORCL_PASSWORD"));
		newConn.setAutoCommit(false);
		// The counter has not moved since the read above, so the same slot is replaced.
		m_conns[Math.floorMod(m_iClientCounter++, m_iNumOfConns)] = newConn;
		return newConn;
	}
	
	// Slots left empty by a failed init are skipped, and a failed close does not stop the others.
	public void closeAll() {
		for(int i=0;i<m_iNumOfConns;i++)
			close(m_conns[i]);
	}

	private void close(Connection conn) {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			m_log.LOG("Cannot close a DB connection " + e.toString());
		}
	}
	
	protected void finalize() throws Throwable {
		closeAll();
	}
}
