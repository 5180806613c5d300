package com.CydaRix;

import android.app.Application;

import java.util.HashMap;

/** The application: holds the values that the screens hand each other (ch_no, sw_no, view_no, servername, Display). */
public class DemoApplication extends Application
{
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public void put(String key, Object value)
	{
		values.put(key, value);
	}

	public Object get(String key)
	{
		return values.get(key);
	}
}
