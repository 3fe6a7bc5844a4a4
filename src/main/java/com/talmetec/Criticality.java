package com.talmetec;

/**
 * Stores constants used for logging event when using event logging server.
 * 
 */
public class Criticality {

  /**
   * Critical priority. Consider wisely for use.
   * 
   */
  public static final int CRITICAL = 0;
  /**
   * High priority
   * 
   */
  public static final int HIGH = 100;
  /**
   * Normal priority
   * 
   */
  public static final int NORMAL = 200;
  /**
   * Low priority
   * 
   */
  public static final int LOW = 300;
}
