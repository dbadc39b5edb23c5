package gov.pribenor.sboe.jaas.dbloginmodule.util;

/**
 * Constant values for login module.
 */
public abstract class DBLoginModuleConstants
{
    public static final int LOG_ALL = 0;
    public static final int LOG_AUTH = 1;
}
