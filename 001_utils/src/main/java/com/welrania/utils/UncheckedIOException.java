/*
 * Unchecked exception built from a message, a cause or both, so callers need not declare or catch
 * it.
 */
package com.welrania.utils;

public class UncheckedIOException extends RuntimeException
{

	private static final long serialVersionUID = 1L;

	public UncheckedIOException(final String message, final Throwable t)
	{
		super(message, t);
	}

	public UncheckedIOException(final Throwable t)
	{
		super(t);
	}

	public UncheckedIOException(final String s)
	{
		super(s);
	}

}
