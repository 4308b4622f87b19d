/*
 * A static facade that creates one EmuBase for Global.GameType on first use and forwards each call
 * to it. Because the instance is cached, GameType must be set before any method here runs, and
 * later changes to GameType have no effect.
 */
package com.mimelin.lib;

import android.content.Context;

import java.io.File;

public class EmuUtil
{
	private static EmuBase _instance=null;
	public static EmuBase GetIntance()
	{
		if (_instance==null)
		{
			_instance=GetIntanceByParam(Global.GameType);
		}
		return _instance;
	}
		 
	public static EmuBase GetIntanceByParam(String gameType)
	{
		EmuBase intance=null;
		// Matching ignores case, so "SFC" selects EmuSFC. An unrecognised type returns null, and a
		// null gameType throws at equalsIgnoreCase.
		if (gameType.equalsIgnoreCase(Global.GAMETYPE_GBA))
		{
			intance=new EmuGBA();
		}
		else if (gameType.equalsIgnoreCase(Global.GAMETYPE_ARCADE))
		{
			intance=new EmuArcade();
		}
		else if (gameType.equalsIgnoreCase(Global.GAMETYPE_FC))
		{
			intance=new EmuFC();
		}
		else if (gameType.equalsIgnoreCase(Global.GAMETYPE_SFC))
		{
			intance=new EmuSFC();
		}
		return intance;
	}
	public static boolean isInstalled(Context context)
	{
		return GetIntance().isInstalled(context);
	}

	public static void installEmulate(Context context)
	{
		GetIntance().installEmulate(context);
	}

	public static void PlayGame(final Context context, File file)
	{
		GetIntance().PlayGame(context, file);
	}

	public static void SpecifyBios(Context context)
	{
		GetIntance().SpecifyBios(context);
	}
	public static String GetConfig(String key)
	{
		return GetIntance().GetConfig(key);
	}
}
