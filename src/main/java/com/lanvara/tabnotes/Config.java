package com.lanvara.tabnotes;

/**
 * DEBUG is a compile-time constant, so branches guarded by it compile away while it is false.
 */
public class Config {
	  // Main switch for debug messages. Set to true when you need to debug an issue.
	  public static final boolean DEBUG = false;
	  
}
