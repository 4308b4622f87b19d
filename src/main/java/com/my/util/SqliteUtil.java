/*
 * A class with no fields or methods.
 */
package com.my.util;

public class SqliteUtil {

}
