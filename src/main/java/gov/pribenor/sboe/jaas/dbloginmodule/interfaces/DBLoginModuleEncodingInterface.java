package gov.pribenor.sboe.jaas.dbloginmodule.interfaces;

public interface DBLoginModuleEncodingInterface {
  /**
   * Returns a key digest string built from parm_type and parm_data.
   */
  String getKeyDigestString( String parm_type, String parm_data );
}
