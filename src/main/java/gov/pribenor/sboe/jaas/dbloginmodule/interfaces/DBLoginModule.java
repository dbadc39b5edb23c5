package gov.pribenor.sboe.jaas.dbloginmodule.interfaces;

import javax.security.auth.spi.LoginModule;

/**
 * The login modules of this package; loggers get a reference of this type
 */
public interface DBLoginModule extends LoginModule {}
