package gov.pribenor.sboe.jaas.dbloginmodule.interfaces;

public interface DBLoginModuleEncodingInterface {
  /**
   * Returns a key digest string built from message and key.
   */
  String getKeyDigestString( String message, String key );
}
