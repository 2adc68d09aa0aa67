package com.selvinia.framework.utils;

import java.util.Iterator;
import java.util.List;

/*
 * An static utility class for a List.
 *
 */
public class ListUtils {
	
	/**
	 * Joins the elements of the list with the given separator.
	 */
    public static String join(List list, String separator) {
        return joinPriv(list, separator, null, null).toString();
    }

	/**
	 * Joins the elements of the list with the given separator, wrapping
	 * each non-null element in the given prefix and suffix.
	 */
    public static String join(List list, String separator, String elemPrefix, String elemSuffix) {
        return joinPriv(list, separator, elemPrefix, elemSuffix).toString();
    }

	/**
	 * Common implementation of the join methods.
	 */
    private static StringBuffer joinPriv(List list, String separator, String prefix, String suffix) {

        // A null element still gets its separator but no prefix or suffix, so [a, null, b] joined
        // with "," gives "a,,b". An empty list gives "", and a null list throws
        // NullPointerException.
        StringBuffer sb = new StringBuffer();
        boolean      first = true;

        Iterator itr = list.iterator();
        while (itr.hasNext()) {

            Object o = itr.next();

            // The separator goes before every element except the first. A null separator joins the
            // elements directly.
            if (!first && separator != null) {
                sb.append(separator);
            }
            first = false;

            if (o != null) {
                if (prefix != null) {
                    sb.append(prefix);
                }

                sb.append(o.toString());

                if (suffix != null) {
                    sb.append(suffix);
                }
            }

        }

        return sb;
    }

}
