package com.CydaRix;

import java.io.Serializable;

/**
 * The saved DVRs, written whole to /sdcard/MSur.dat: entries 0 to DvrCount-1, newest last.
 * setting treats 500 as full, and the shifting loops read Logmsg[DvrCount], so the array is larger.
 */
public class FileLogMsg implements Serializable
{
	private static final long serialVersionUID = 1L;
	public LogMsg[] Logmsg = new LogMsg[512];
	public int DvrCount = 0;
}
