package gov.pribenor.sboe.jaas.dbloginmodule.util;

import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.DBLoginModule;
import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.LMLogger;

/**
 * Default logger: prints each message to standard output
 */
public class ScreenLoggerImpl implements LMLogger
{
    DBLoginModule _lmToLog;

    public ScreenLoggerImpl()
    {
        super();
    }

    public ScreenLoggerImpl(DBLoginModule dbLoginModule)
    {
        this();
        _lmToLog = dbLoginModule;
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
        _lmToLog = dbml;
    }

    @Override
    public boolean hasInternalState()
    {
        return false;
    }
}
