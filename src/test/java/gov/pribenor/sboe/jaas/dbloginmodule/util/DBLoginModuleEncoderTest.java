/*
 * Checks the Base64 output of the SHA-1 encoder against digests computed outside the code for the
 * message followed by the key. It also checks that a null key and an empty key give the same
 * digest, and that the clear text encoder returns the message unchanged.
 */
package gov.pribenor.sboe.jaas.dbloginmodule.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Expected digests computed outside the code: printf 'secretsalt' | openssl sha1 -binary | base64
 */
public class DBLoginModuleEncoderTest
{
    @Test
    public void sha1DigestsMessageThenKey()
    {
        DBLoginModuleSHA1Encoder encoder = new DBLoginModuleSHA1Encoder();
        assertEquals("gVL1IO7LpBQ6qKsRIIVHsC7vJx3=", encoder.getKeyDigestString("secret", "salt"));
    }

    @Test
    public void sha1DigestsMessageTwiceWithoutKey()
    {
        DBLoginModuleSHA1Encoder encoder = new DBLoginModuleSHA1Encoder();
        assertEquals("5XrY/rFwv1dyjQH1QDpoFBkpId6=", encoder.getKeyDigestString("secret", null));
        assertEquals("5XrY/rFwv1dyjQH1QDpoFBkpId6=", encoder.getKeyDigestString("secret", ""));
    }

    @Test
    public void clearTextReturnsMessageUnchanged()
    {
        assertEquals("secret", new DBLoginModuleCearTextEncoder().getKeyDigestString("secret", "salt"));
    }
}
