/*
 * Empty utility class with no members.
 */
package com.cloud.addressbook.im.util;

public class ImageUtils {
}
