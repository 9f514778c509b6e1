/*
 * An interface for writing LogFiles.
 * 
 */
public interface LogWriter
{
  /**
   * In MediaDataPump, LOG always writes, while DEBUG writes only when DEBUG is enabled.
   */
  public void LOG( String szMessage );
  public void DEBUG( String szMessage );
}
