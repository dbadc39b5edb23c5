package gov.pribenor.sboe.jaas.dbloginmodule.principals;

import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.UserPrincipal;

/**
 * Principal for a user authenticated against the database
 */
public class DBUserPrincipal implements UserPrincipal {

	protected String _name;

	public DBUserPrincipal(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
