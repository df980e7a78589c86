/*
 * Names and argument arrays sit in two parallel static lists for the whole JVM; every method locks
 * the class, and clear() empties both.
 */
package com.eltanix.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native game engine (C++, not in this repository): the shadows of the classes
 * that declare native methods record every call here, by name ("Class.method") and arguments.
 * Each call is printed as one line; runs and tests read what the engine was told.
 */
public class NativeCalls
{
	private static final List<String> m_names = new ArrayList<String>();
	private static final List<Object[]> m_arguments = new ArrayList<Object[]>();

	public static synchronized void record(String _name, Object... _arguments)
	{
		m_names.add(_name);
		m_arguments.add(_arguments);
		System.out.println("[native] " + _name + Arrays.deepToString(_arguments));
	}

	/** The arguments of the last call of that name, or null when it was never called. */
	public static synchronized Object[] last(String _name)
	{
		int l_index = m_names.lastIndexOf(_name);
		return (l_index < 0) ? null : m_arguments.get(l_index);
	}

	/** The names of every call, in order. */
	public static synchronized List<String> names()
	{
		return new ArrayList<String>(m_names);
	}

	public static synchronized void clear()
	{
		m_names.clear();
		m_arguments.clear();
	}
}
