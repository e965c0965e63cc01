/*
 * Declares an empty public class with no members of its own.
 */
package com.oppo.sportdetector.jni;

public class JniInit {
}
