package gov.pribenor.sboe.jaas.dbloginmodule.principals;

import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.RolePrincipal;

/**
 * Principal for a role authenticated against the database
 */
public class DBRolePrincipal implements RolePrincipal {

	protected String _name;

	public DBRolePrincipal(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
