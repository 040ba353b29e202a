/*
 * Mutable holder that pairs an integer app level with a permission string.
 */
package com.jallaren.smrtbst956.data;

public class AppQueryCondition {

	public int appLevel;

	public String appPermission;
}
