package gov.pribenor.sboe.jaas.dbloginmodule.interfaces;

import java.security.Principal;

/**
 * Authenticated users create Principals of this class
 */
public interface UserPrincipal extends Principal {}
