/*
 * Hashes a message together with a key using SHA-1 and returns the 20-byte digest as Base64 text,
 * or null when the platform has no SHA1 algorithm.
 */
package gov.pribenor.sboe.jaas.dbloginmodule.util;

import gov.pribenor.sboe.jaas.dbloginmodule.interfaces.DBLoginModuleEncodingInterface;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * A default encoder, using BASE64 encoding and
 * SHA1 algorithm
 */
public class DBLoginModuleSHA1Encoder implements DBLoginModuleEncodingInterface
{
    public DBLoginModuleSHA1Encoder()
    {
    }

    @Override
    public String getKeyDigestString(String message, String key)
    {
        try
        {
            byte[] messageByte = message.getBytes();
            // A null or empty key falls back to the message itself.
            byte[] keyByte = ((key != null)&&(key.length() > 0)) ? key.getBytes() : message.getBytes();
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.update(messageByte);
            // digest(keyByte) adds the key after the message before finishing, so for message "ab"
            // with no key the bytes hashed are "abab".
            byte[] digestByte = sha1.digest(keyByte);
            return Base64.getEncoder().encodeToString(digestByte);
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
    }
}
