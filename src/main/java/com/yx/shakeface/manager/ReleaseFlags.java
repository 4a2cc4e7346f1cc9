package com.yx.shakeface.manager;

/**
 * This class could easily get the value of release flags.
 */
public class ReleaseFlags {
	/**
	 * Both operands are string literals, so isRelease is always true.
	 */
	public static final boolean isRelease = "publish".equals("publish")
			|| "publish".equals("gray");
	
	/**
	 * Whether this feature is enabled or not.
	 */
	public static boolean isEnabled() {
		return true;
	}
}
