/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.yx.shakeface.common;

public class Reserved {
}
