package com.talmetec;

/**
 * Stores constants used for event logging.
 */
public class AnalyticsConstants {

  /**
   * Represents a NULL user key, used in cases where we don't yet have a valid
   * user key.
   */
  public static final String NULL_USER_KEY = "NA";
}
