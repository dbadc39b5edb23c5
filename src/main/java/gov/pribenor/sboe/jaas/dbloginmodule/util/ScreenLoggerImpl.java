package gov.pribenor.sboe.jaas.dbloginmodule.util;

import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.DBLoginModule;
import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.LMLogger;

/**
 * Default logger: prints each message to standard output
 */
public class ScreenLoggerImpl implements LMLogger
{
    public ScreenLoggerImpl()
    {
    }

    /**
     * Printing needs none of the module's state, so the module is not kept
     */
    public ScreenLoggerImpl(DBLoginModule dbLoginModule)
    {
    }

    @Override
    public boolean print(String s)
    {
        System.out.print(s);
        return true;
    }

    @Override
    public void close()
    {
    }

    @Override
    public void setLoginModule(DBLoginModule dbml)
    {
    }

    @Override
    public boolean hasInternalState()
    {
        return false;
    }
}
