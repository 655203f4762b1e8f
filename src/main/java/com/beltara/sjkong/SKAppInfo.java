/*
 * Carries the package name of one non-system app in a list.
 */
package com.beltara.sjkong;

/**
 * One user app found by the SKUtility app lists.
 */
public class SKAppInfo {
	public String packageName;
}
