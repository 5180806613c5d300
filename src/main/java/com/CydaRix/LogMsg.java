package com.CydaRix;

import java.io.Serializable;

/** One saved DVR: its name on the master server, the login and the channel to show. */
public class LogMsg implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String DvrName;
	public String UserName;
	public String PassWord;
	public short Channel;

	public LogMsg(String dvrName, String userName, String passWord, short channel)
	{
		DvrName = dvrName;
		UserName = userName;
		PassWord = passWord;
		Channel = channel;
	}
}
