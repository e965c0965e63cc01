/*
 * Declares an empty utility class with no fields or methods.
 */
package com.j.utils;

public class KeyBoardUtils {
}
