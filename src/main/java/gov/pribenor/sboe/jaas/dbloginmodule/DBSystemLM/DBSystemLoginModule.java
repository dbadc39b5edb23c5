package gov.pribenor.sboe.jaas.dbloginmodule.DBSystemLM;

import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.DBLoginModule;
import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.LMLogger;
import gov.pribenor.sboe.jaas.dbloginmodule.principals.DBRolePrincipal;
import gov.pribenor.sboe.jaas.dbloginmodule.principals.DBUserPrincipal;
import gov.pribenor.sboe.jaas.dbloginmodule.util.ScreenLoggerImpl;

import static gov.pribenor.sboe.jaas.dbloginmodule.util.DBLoginModuleConstants.LOG_ALL;
import static gov.pribenor.sboe.jaas.dbloginmodule.util.DBLoginModuleConstants.LOG_AUTH;

import java.io.IOException;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * JAAS login module that authenticates by opening a JDBC connection with the supplied username and
 * password. Success yields one user principal plus one role principal per row of SESSION_ROLES.
 */
public class DBSystemLoginModule implements DBLoginModule {

	protected Subject _subject; // the sub that being authenticated
	protected CallbackHandler _callbackHandler; // callback handler user to gather
												// info
	protected Map _sharedState; // state shared by other modules
								// (not used yet)
	protected Map _options; // options for this LM (read from JAAS config file)
	protected boolean _debug = false; // want logging messages?
	protected String _jdbcUrl = ""; // url datasource
	protected String _jdbcClass = "oracle.jdbc.driver.OracleDriver"; // oracle jdbc drivere
	protected String _username;
	protected char[] _password;
	protected boolean _logAll = true; // flag for internal logging
	protected boolean _logAuth = false; // flag for auhetication info logging
	protected static final String LOGGING_PREFIX = "[DBSystemLoginModule]";
	boolean _logonSucceeded = false;
	boolean _commitSucceeded = false;

	protected Principal[] _authPrincipals;

	protected LMLogger _lmlogger;
	protected String _loggerClass = ""; // Default logger is screen logger

	protected ArrayList _dbauth = new ArrayList();

    public void
    initialize(Subject subject, CallbackHandler cbh,
                        Map sharedState, Map options) {

		// save refs to subject, callbackhandler and other config information
		_subject = subject;
		_callbackHandler = cbh;
		_sharedState = sharedState;
		_options = options;

		// we already need options so lets process related info first

		_logAll = (options.get("log_level") == null) ? true : "ALL"
				.equalsIgnoreCase((String) options.get("log_level"));
		// The two flags are always opposite. An unset log_level or "ALL" logs every message; any
		// other value logs only level 1 messages. Both still need debug set to TRUE.
		_logAuth = !_logAll;

		_debug = "TRUE".equalsIgnoreCase((String) options.get("debug"));

		_jdbcUrl = (options.get("jdbcUrl") == null) ? "" : (String) options
				.get("jdbcUrl");

		_jdbcClass = (options.get("jdbcDriver") == null) ? _jdbcClass : (String) options
				.get("jdbcDriver");

		// A null or empty logger_class makes setLogger use the screen logger.
		_loggerClass = (options.get("logger_class") != null) ? (String) options
				.get("logger_class") : null;

		// set the logger
		setLogger();

		// log them as we like it fit
		log("option debug = " + _debug, LOG_ALL);
		log("option jdbc Url = " + _jdbcUrl, LOG_ALL);
		log("option jdbc Class= " + _jdbcClass, LOG_ALL);

		log("option log level = " + (_logAll ? "log all" : "log auth"), LOG_ALL);
		log("option logger class = " + _loggerClass, LOG_ALL);

		// lets load the database driver
		try {
			// A failure here is only logged, so initialize still completes and the error surfaces
			// later, at connect time.
			Class.forName(_jdbcClass);
		} catch (Exception e) {
			log("Failed to load database driver " + e.getMessage(), LOG_ALL);
			e.printStackTrace();
		}
	}

    public boolean
    login()
		    throws LoginException {
		log("login called on DBSystemLoginModule", LOG_ALL);
		// Reset first so that a failed or thrown attempt leaves commit returning false.
		_logonSucceeded = false;

		// first lets check out for a callback handler installed
		if (_callbackHandler == null) {
			log("Error: Missing CallbackHandler", LOG_ALL);
			throw new LoginException(LOGGING_PREFIX
					+ "Error: Missing CallbackHandler");
		}

		// lets get user name and password from callback handler

		Callback ca[] = new Callback[2];
		ca[0] = new NameCallback("Username");
		ca[1] = new PasswordCallback("Password:", false);

		try {
			log("Calling callbackhandler ... ", LOG_ALL);
			_callbackHandler.handle(ca);
			_username = ((NameCallback) ca[0]).getName();
			_password = ((PasswordCallback) ca[1]).getPassword();

			_logonSucceeded = performDbAuthentication(_username, _password);
			log("Logon Successful = " + _logonSucceeded, LOG_AUTH);
			// A refused login fails the module; returning false would tell JAAS to ignore it.
			if (!_logonSucceeded) {
				throw new FailedLoginException(LOGGING_PREFIX + "Login failed for user " + _username);
			}

			return _logonSucceeded;
		} catch (IOException ie) {
			log("Login error: " + ie.getMessage() + "\n" + ie.toString(), LOG_AUTH);
			throw new LoginException(LOGGING_PREFIX + "Login error: "
					+ ie.getMessage() + "\n" + ie.toString());
		} catch (UnsupportedCallbackException uce) {
			throw new LoginException(LOGGING_PREFIX + "Callback error: "
					+ uce.getMessage() + "\n" + uce.getCallback().toString()
					+ " not available\n");
		}
	}

    public boolean
    commit()
		    throws LoginException {

		_commitSucceeded = false;

		log("Subject contains " + _subject.getPrincipals().size()
				+ " Principals before auth", LOG_ALL);
		if (!_logonSucceeded) {
			log("Local LM commit failed because authentication failed", LOG_ALL);
			return false;
		} else {
			if (_subject.isReadOnly()) {// don't play with a unmodifiable sub
				log("Subject is read only! Arrrrgh.", LOG_ALL);
				log("Local LM commit failed because Subject is read only", LOG_ALL);
				throw new LoginException("Subject is read only!");
			}

			// A login with no principals counts as a failed commit, and the credentials are still
			// wiped.
			if (_authPrincipals == null || _authPrincipals.length <= 0) {
				log("Cleaning internal state!", LOG_ALL);
				cleanInternalState();
				return false;
			}
			// ok add everything to subject
			for (int i = 0; i < _authPrincipals.length; i++) {
				_subject.getPrincipals().add(_authPrincipals[i]);
			}

			_commitSucceeded = true;
			log("Local LM commit succeeded", LOG_AUTH);
			log("Subject contains " + _subject.getPrincipals().size()
					+ " Principals after auth", LOG_ALL);

			// clean out any written password
			log("Cleaning internal state!", LOG_ALL);
			// Runs only after the principals are in the subject, so the stored password is blanked
			// on every commit that returns true.
			cleanInternalState();
			return true;
		}

	}

    public boolean
    abort()
		    throws LoginException {
		log("Abort called on LoginModule", LOG_ALL);
		// Returning false tells JAAS to ignore this module, because its own login never succeeded.
		if (!_logonSucceeded) {
			cleanInternalState();
			return false;
		} else if (_logonSucceeded && !_commitSucceeded) {

			_logonSucceeded = false;
			// clean internal state
			cleanInternalState();

		} else {
			// nuke the added principals

			removePrincipalsFromSubjectAndCleanUp();

			_commitSucceeded = false;
			_logonSucceeded = false;
		}
		return true;
	}

    public boolean
    logout()
		    throws LoginException {
		_logonSucceeded = false;
		_commitSucceeded = false;
		removePrincipalsFromSubjectAndCleanUp();
		return true;
	}

    public Subject
    getSubject() {
		return _subject;
	}

    public Map
    getOptions() {
		return _options;
	}

    public Map
    getSharedState() {
		return _sharedState;
	}

    public String
    getUsername() {
		return _username;
	}

    public String
    getConnectInformation() {
		return _jdbcUrl;
	}

    public boolean
    setLogger() {
		// This method always returns true. A logger class that cannot be loaded, cast or created
		// falls back to the screen logger.
		String errmsg = ""; // error message
		if (_loggerClass != null && _loggerClass.length() > 0) {
			try {
				_lmlogger = (LMLogger) Class.forName(_loggerClass).newInstance();

				_lmlogger.setLoginModule(this);

				return true;
			} catch (Exception ex) {
				errmsg = "Cannot instantiate logger " + _loggerClass
						+ ". Use screen as default log output!";
				// fall through to screen loger
			}
		}
		// either no clases was given or the default logger is used

		_lmlogger = new ScreenLoggerImpl(this);
		// The error is logged only after the screen logger exists, since log needs _lmlogger.
		if (errmsg.length() > 0) {
			log(errmsg, LOG_ALL);
		}
		return true;
	}

    public void
    log(String prt, int level) {
		// use internal logging facility
		// log at level 0 means any logging info
		// log_level in config file is ALL log EVERYTHING
		// log_level in config file AUTH log level 1 messages
		if (this._debug && _logAll) {

			_lmlogger.print(LOGGING_PREFIX + " " + prt + "\n");

		} else if (_debug && _logAuth && level == LOG_AUTH) {

			_lmlogger.print(LOGGING_PREFIX + " " + prt + "\n");

		}
	}

	/**
	 * perform JDBC validation for username and password
	 * set _dbauth and _authPrincipals if credentials are valid
	 * @param username user name
	 * @param password password
	 * @return true of credentials are valid
	 */
	protected boolean performDbAuthentication(String username, char[] password) {
		Connection conn = null;
		try {
			// getConnection takes a String, and this copy cannot be blanked the way the char array
			// is.
			String passwordString = new String(password);

			log("Attempting connection: " + _jdbcUrl + " username: " + username + " password: ************** ", LOG_ALL);
			conn = DriverManager.getConnection(_jdbcUrl,
					username, passwordString);

			log("Authentication succeeded", LOG_ALL);

			// A new list per attempt keeps roles from an earlier login out of this one.
			_dbauth = new ArrayList();
			/**
			 * now lets get a list of roles assigned to this user
			 */
			String rolesSQL = "select ROLE from SESSION_ROLES";
			PreparedStatement rolesStmt = conn.prepareStatement(rolesSQL);
			ResultSet results = rolesStmt.executeQuery();

			log("DBUser Principal Name: "
					+ username, LOG_AUTH);
			// The user principal always comes first, followed by the roles in query order.
			_dbauth.add(new DBUserPrincipal(username));

			while (results.next()) { // loop on all roles assigned to this user
				String roleName = results.getString("ROLE");
				log("DBRole Principal Name: "
						+ roleName, LOG_AUTH);

				_dbauth.add(new DBRolePrincipal(roleName));
			}
			_authPrincipals = (Principal[]) _dbauth.toArray(new Principal[_dbauth.size()]);
			return true;
		}
		catch (SQLException sqle) {
			log(
					"Database login failed for user :" + _username,
					LOG_AUTH);
			log("Error: " + sqle.getMessage(), LOG_AUTH);
			return false;
		}
		finally {
			// Close errors are ignored so they cannot change the result. The connection only
			// proves the credentials and reads the roles.
			try {if (conn != null && !conn.isClosed()) {conn.close();}} catch (SQLException e) {}
		}
	}

	/**
	 * clean internal state
	 * don't create objects because this method is called from logout and
	 * and abort too, where creating new objects isn't legal
	 */
	protected void cleanInternalState() {
		// clean all the original authentication information
		_username = null;
		// The characters are overwritten in place before the reference is dropped.
		if (_password != null) {
			for (int i = 0; i < _password.length; i++) {
				_password[i] = ' ';
			}
			// I think we need this in case we do a logout later
			_password = null;
		}

		// Only loggers that report internal state are closed.
		if (_lmlogger != null && _lmlogger.hasInternalState()) {
			_lmlogger.close();
		}
	}

	/**
	 * removes authenticated principals and calls cleanInternalState
	 */
	protected void removePrincipalsFromSubjectAndCleanUp() {
		// don't try to do any major transactions e.g. connecting to a zoo.
		// we might be out of luck
		// lets just clean what we added
		cleanInternalState();

		// Every principal of these two classes is removed from the subject.
		Set dbrolesSet = _subject.getPrincipals(DBRolePrincipal.class);

		Set dbuserSet = _subject.getPrincipals(DBUserPrincipal.class);

		for (int i = 0; i < dbuserSet.size(); i++) {

			_subject.getPrincipals().removeAll(dbrolesSet);
			_subject.getPrincipals().removeAll(dbuserSet);

		}

	}

}
