package gov.pribenor.sboe.jaas.dbloginmodule.interfaces;

/**
 * all loggers must implement this interface
 */
public interface LMLogger {
	/**
	 * signals the LML that it can send text to be logged
	 * @param prt String with message to be logged
	 * @return true if message was logged correctly
	 */
	public abstract boolean print(String prt);

	/**
	 * close say filehandles or connections
	 */
	public abstract void close();

	/**
	 * set reference to Login Module so logger can access flags
	 * @param lm Instance of the LoginModule
	 */
	public abstract void setLoginModule(DBLoginModule lm);

	/**
	 * if the logger works with files there is stuff that can be cached
	 * @return true if there is internal state that has to be cleaned up
	 * because we need to maintain some objects in the LoginModule
	 * but can't modify them then depending on lifecycle methods
	 * ( e.g. commit vs logout )
	 */
	public abstract boolean hasInternalState();

}
