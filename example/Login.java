import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Principal;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * The host application's part: logs in through the DBSystemLogin entry of the JAAS config file,
 * prints the principals of the Subject and logs out. The user name and password are asked for on
 * the terminal or read from standard input.
 */
public class Login {

	static final Console CONSOLE = System.console();
	static final BufferedReader IN = new BufferedReader(new InputStreamReader(System.in));

	static String read(String prompt, boolean hidden) throws IOException {
		System.out.print(prompt + " ");
		System.out.flush();
		String line = (CONSOLE == null) ? IN.readLine()
				: hidden ? new String(CONSOLE.readPassword()) : CONSOLE.readLine();
		if (line == null) {
			throw new IOException("no input");
		}
		return line;
	}

	public static void main(String[] args) throws LoginException {
		LoginContext lc = new LoginContext("DBSystemLogin", callbacks -> {
			for (Callback cb : callbacks) {
				if (cb instanceof NameCallback nc) {
					nc.setName(read(nc.getPrompt() + ":", false));
				} else if (cb instanceof PasswordCallback pc) {
					pc.setPassword(read(pc.getPrompt(), true).toCharArray());
				} else {
					throw new UnsupportedCallbackException(cb);
				}
			}
		});
		try {
			lc.login();
		} catch (LoginException e) {
			System.out.println("Login failed: " + e.getMessage());
			System.exit(1);
		}
		for (Principal p : lc.getSubject().getPrincipals()) {
			System.out.println(p.getClass().getName() + ": " + p.getName());
		}
		lc.logout();
	}
}
