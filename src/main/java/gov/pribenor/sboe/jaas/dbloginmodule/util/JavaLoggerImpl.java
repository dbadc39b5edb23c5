/*
 * Sends login-module messages to an anonymous java.util.logging logger at INFO level. The
 * constructor taking a module and setLoginModule both store the module and build a fresh logger.
 * The no-argument constructor does neither, so print logs nothing and returns false until
 * setLoginModule is called. The logger is static, so each initialization replaces it for every
 * instance.
 */
package gov.pribenor.sboe.jaas.dbloginmodule.util;

import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.DBLoginModule;
import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.LMLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default Java Logger implementation
 */
public class JavaLoggerImpl implements LMLogger
{
    private boolean loggingEnabled = false;
    private static Logger logger = null;
    private boolean _internalState = false;

    private void initializeLogger()
    {
        String propertyFileName = System.getProperty("java.util.logging.config.file");
        logger = Logger.getAnonymousLogger();
        try
        {
            // Logging is enabled only once this first message is written without an exception.
            logger.log(Level.INFO, new StringBuilder("Logger initialized for properties file: \"").append(propertyFileName).append("\"").toString());
            loggingEnabled = true;
        }
        catch (Exception ex)
        {
            loggingEnabled = false;
            ex.printStackTrace();
        }
    }

    public JavaLoggerImpl()
    {
        super();
    }

    DBLoginModule _lmToLog;

    public JavaLoggerImpl(DBLoginModule dbLoginModule)
    {
        this();
        _lmToLog = dbLoginModule;
        initializeLogger();
    }

    @Override
    public boolean print(String s)
    {
        if (loggingEnabled)
        {
            logger.log(Level.INFO, s);
        }
        // Tells the caller whether the message was actually logged.
        return loggingEnabled;
    }

    @Override
    public void close()
    {
    }

    @Override
    public void setLoginModule(DBLoginModule dbml)
    {
        _lmToLog = dbml;
        initializeLogger();
    }

    @Override
    public boolean hasInternalState()
    {
        return _internalState;
    }


}
