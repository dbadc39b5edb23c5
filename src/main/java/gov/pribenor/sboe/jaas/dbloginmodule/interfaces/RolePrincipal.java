package gov.pribenor.sboe.jaas.dbloginmodule.interfaces;

import java.security.Principal;

/**
 * Authenticated roles create Principals of this class
 */

public interface RolePrincipal extends Principal {}
