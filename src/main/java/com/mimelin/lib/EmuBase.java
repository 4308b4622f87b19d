/*
 * Abstract contract each emulator type implements: install check, emulator install, BIOS setup,
 * launching a ROM, and config string lookup.
 */
package com.mimelin.lib;

import android.content.Context;

import java.io.File;

public abstract class EmuBase {
	public abstract boolean isInstalled(Context context);
	public abstract void installEmulate(Context context);
	public abstract void SpecifyBios(Context context);
	public abstract void PlayGame(Context context, File romFile);
	public abstract String GetConfig(String configItem);
}
