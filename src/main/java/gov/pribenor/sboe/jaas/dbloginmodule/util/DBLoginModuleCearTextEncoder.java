package gov.pribenor.sboe.jaas.dbloginmodule.util;

import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.DBLoginModuleEncodingInterface;

/**
 * Stores passwords as text
 */
public class DBLoginModuleCearTextEncoder implements DBLoginModuleEncodingInterface
{
    public DBLoginModuleCearTextEncoder()
    {
    }

    /**
     * Not really encoded: the default implementation returns the
     * password unchanged, so passwords are stored in clear text.
     *
     * @param message the password to encode
     * @param key ignored
     * @return the unchanged message
     */
    @Override
    public String getKeyDigestString(String message, String key)
    {
        return message;
    }
}
