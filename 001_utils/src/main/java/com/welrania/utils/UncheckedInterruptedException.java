/*
 * Unchecked exception with only the implicit no-argument constructor, so it has no message or
 * cause.
 */
package com.welrania.utils;

public class UncheckedInterruptedException extends RuntimeException
{

	private static final long serialVersionUID = 1L;

}
