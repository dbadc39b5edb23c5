/*
 * Drives DBSystemLoginModule through the JDK's LoginContext, and in places directly through
 * initialize, login and commit, against an in-memory H2 database that the class setup fills from a
 * SQL script. Each context is built from an inline Configuration, so no JAAS file is read, and
 * options() supplies the JDBC URL and driver every module needs. The tests cover the principals
 * added and removed, refused logins, the wiping of credentials after commit, and which logger
 * receives the debug messages. screenOutput swaps standard output for a buffer around one login,
 * so the text of the screen logger can be inspected.
 */
package gov.pribenor.sboe.jaas.dbloginmodule.DBSystemLM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.x500.X500Principal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the module through the JDK's LoginContext against an in-memory H2 made from the stubs script.
 */
public class DBSystemLoginModuleTest {

	/**
	 * Held open for the whole class because an H2 in-memory database is dropped when its last
	 * connection closes, so this connection keeps the data alive between the module's own
	 * connections.
	 */
	static Connection _admin;

	@BeforeClass
	public static void createDatabase() throws Exception {
		_admin = DriverManager.getConnection("jdbc:h2:mem:jaas", "SA", "");
		_admin.createStatement().execute("RUNSCRIPT FROM 'stubs/oracle-standin.sql'");
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		_admin.close();
	}

	static Map<String, String> options(String... pairs) {
		// Copied into a HashMap because Map.of is immutable and put would throw; later pairs
		// override the defaults, and an odd number of arguments fails with
		// ArrayIndexOutOfBoundsException.
		Map<String, String> options = new HashMap<>(Map.of("jdbcUrl", "jdbc:h2:mem:jaas", "jdbcDriver", "org.h2.Driver"));
		for (int i = 0; i < pairs.length; i += 2) {
			options.put(pairs[i], pairs[i + 1]);
		}
		return options;
	}

	static CallbackHandler typed(String user, String password) {
		// Assumes the module asks for the name first and the password second; any other order
		// makes a cast fail with ClassCastException.
		return callbacks -> {
			((NameCallback) callbacks[0]).setName(user);
			((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
		};
	}

	static LoginContext context(Subject subject, CallbackHandler handler, Map<String, String> options) throws LoginException {
		Configuration config = new Configuration() {
			// The application name is ignored, so every lookup yields the one REQUIRED entry
			// carrying these options.
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry(DBSystemLoginModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
		return new LoginContext("DBSystemLogin", subject, handler, config);
	}

	static List<String> principals(Subject subject) {
		List<String> names = new ArrayList<>();
		for (Principal p : subject.getPrincipals()) {
			names.add(p.getClass().getSimpleName() + ":" + p.getName());
		}
		return names;
	}

	/** Logs alice in with the options and returns what the module printed on standard output. */
	static String screenOutput(String... pairs) throws LoginException {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on so nothing stays buffered, and the finally block restores the real
		// stream even when login throws.
		System.setOut(new PrintStream(printed, true));
		try {
			context(new Subject(), typed("alice", "wonderland"), options(pairs)).login();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void loginGivesUserAndOneRolePrincipalPerRole() throws LoginException {
		Subject alice = new Subject();
		context(alice, typed("alice", "wonderland"), options()).login();
		// The list comparison relies on the Subject keeping principals in insertion order, the
		// user first and then the roles as the database returns them; a user with no roles gets
		// only the user principal.
		assertEquals(List.of("DBUserPrincipal:alice", "DBRolePrincipal:CLERK", "DBRolePrincipal:AUDITOR"), principals(alice));

		Subject bob = new Subject();
		context(bob, typed("bob", "builder"), options()).login();
		assertEquals(List.of("DBUserPrincipal:bob"), principals(bob));
	}

	@Test
	public void wrongPasswordUnknownUserAndMissingHandlerAreRefused() throws LoginException {
		for (CallbackHandler handler : new CallbackHandler[] { typed("alice", "wrong"), typed("carol", "wonderland") }) {
			Subject subject = new Subject();
			LoginContext lc = context(subject, handler, options());
			// Through LoginContext any LoginException subtype passes, and the Subject must stay
			// empty after the refusal.
			assertThrows(LoginException.class, lc::login);
			assertTrue(principals(subject).isEmpty());
		}
		DBSystemLoginModule module = new DBSystemLoginModule();
		module.initialize(new Subject(), typed("alice", "wrong"), new HashMap<>(), options());
		// Called directly, a wrong password must surface as FailedLoginException, while a null
		// handler only needs to raise some LoginException.
		assertThrows(FailedLoginException.class, module::login);
		module.initialize(new Subject(), null, new HashMap<>(), options());
		assertThrows(LoginException.class, module::login);
	}

	@Test
	public void logoutRemovesOnlyTheModulePrincipals() throws LoginException {
		Subject subject = new Subject();
		subject.getPrincipals().add(new X500Principal("CN=other"));
		LoginContext lc = context(subject, typed("alice", "wonderland"), options());
		lc.login();
		// Four principals: the X500 principal added beforehand, the user and two roles.
		assertEquals(4, subject.getPrincipals().size());
		lc.logout();
		assertEquals(List.of("X500Principal:CN=other"), principals(subject));
	}

	@Test
	public void commitLeavesNoUserNameOrPassword() throws LoginException {
		DBSystemLoginModule module = new DBSystemLoginModule();
		module.initialize(new Subject(), typed("alice", "wonderland"), new HashMap<>(), options());
		assertTrue(module.login());
		// The reference is taken before commit because commit clears the field; the array itself
		// is then checked afterwards.
		char[] held = module._password;
		assertTrue(module.commit());
		assertNull(module.getUsername());
		assertNull(module._password);
		// The array is overwritten in place with one space per character, ten here for the typed
		// password.
		assertArrayEquals("          ".toCharArray(), held);
	}

	@Test
	public void screenLoggerFollowsDebugAndLogLevel() throws LoginException {
		String all = screenOutput("debug", "true");
		assertTrue(all.contains("[DBSystemLoginModule] login called on DBSystemLoginModule"));
		assertTrue(all.contains("[DBSystemLoginModule] DBRole Principal Name: CLERK"));

		// The AUTH level keeps the role messages but drops the login-called trace.
		String auth = screenOutput("debug", "true", "log_level", "AUTH");
		assertTrue(auth.contains("[DBSystemLoginModule] DBRole Principal Name: CLERK"));
		assertFalse(auth.contains("login called"));

		// With debug off the screen logger prints nothing at all.
		assertEquals("", screenOutput("debug", "false"));
	}

	@Test
	public void loggerClassThatCannotBeLoadedFallsBackToScreen() throws LoginException {
		String printed = screenOutput("debug", "true", "logger_class", "no.such.Logger");
		// Both the fallback notice and the later messages go to the screen.
		assertTrue(printed.contains("Cannot instantiate logger no.such.Logger. Use screen as default log output!"));
		assertTrue(printed.contains("login called on DBSystemLoginModule"));
	}

	@Test
	public void javaLoggerImplSendsMessagesToJavaUtilLogging() throws LoginException {
		List<String> logged = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger.getLogger("").addHandler(handler);
		try {
			String printed = screenOutput("debug", "true", "logger_class", "gov.pribenor.sboe.jaas.dbloginmodule.util.JavaLoggerImpl");
			// JavaLoggerImpl writes nothing to standard output; the root-logger handler collects
			// the messages, which keep their trailing newline.
			assertEquals("", printed);
		} finally {
			Logger.getLogger("").removeHandler(handler);
		}
		assertTrue(logged.contains("[DBSystemLoginModule] login called on DBSystemLoginModule\n"));
	}
}
