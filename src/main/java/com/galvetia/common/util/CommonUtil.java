/*
 * Returns a class's name without its package, through commons-lang ClassUtils.
 */
package com.galvetia.common.util;

import org.apache.commons.lang.ClassUtils;

public class CommonUtil {

	public static String getShortClassName(Class<?> clazz) {
		return ClassUtils.getShortClassName(clazz);
	}
}
