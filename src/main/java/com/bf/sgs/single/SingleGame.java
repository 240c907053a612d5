/*
 * Bridges Java to the native library "game": SingleGameInit loads that library, hands the current
 * activity to ToolAndroidJava and calls the native Init, and most of the other SingleGame*
 * wrappers forward their arguments to a native method. dealMsg goes the other way, wrapping a
 * payload in a 12-byte header and handing the buffer to the native SendToClt. SingleGameInit must
 * run before any native method is called, because none of them can bind until the library is
 * loaded.
 */
package com.bf.sgs.single;

import android.util.Log;

import com.bf.sgs.utils.ByteTools;

import org.cocos2dx.lua.AppActivity;

import per.songj.lib.ToolAndroidJava;

public class SingleGame
{

	public static boolean SingleGameInit() 
	{
		Log.i("a","start loadLibrary");
	
		// Until this load succeeds, any call to a native method below throws UnsatisfiedLinkError.
		System.loadLibrary("game");
		Log.i("a","loadLibrary comp");
		
		ToolAndroidJava.SetActivity(AppActivity.actInstance);
  
		SingleGame.Init();		
		return true;	
	}
	
	public static boolean SingleGameDestory()
	{
		return Destory();
	}
	
	public static boolean SingleGameSendToSrv(byte[] b, int len)
	{
		Log.i("zyf","SingleGameSendToSrv");
		
		return SendToSrv(b, len);
	}
	
	
	public static boolean SingleGameRunOnce()
	{
		return RunOnce();
	}
	
	public static boolean SingleGameStop()
	{
		return Stop();
	}
	
	public static boolean SingleGameReboot() 
	{
		return true;	
	}
	
	public static boolean SingleGameReq(byte[] b, int len)
	{
		Log.i("zyf","SingleGameReq");
		
		return Req(b, len);
	}
	
	/**
	 * Example: command 5 with a 3-byte array gives a 15-byte buffer with bytes 0-3 holding 5,
	 * bytes 4-7 holding 3 and bytes 8-11 zero (each little-endian), then the 3 payload bytes at
	 * 12-14.
	 */
	public static void dealMsg(int command,byte[] head)
	{
		Log.i("dealMsg", "cmd="+command+",length="+head.length+"");
		final int headLen = 12;
		final int length = head.length;
		final byte[] body = new byte[headLen+length];
		int offset = 0;
		offset = ByteTools.insertIntToPack(command, body, offset);
		offset = ByteTools.insertIntToPack(length, body, offset);
		offset = ByteTools.insertIntToPack(0, body, offset);
		offset = ByteTools.insertByteArray(head, body, offset);
		
		SendToClt(body, headLen+length);
	}
	public static native void SendToClt(byte[] b, int len);
	
	public static native boolean Req(byte[] b, int len);
	
	public static native boolean Init();
	
	public static native boolean Destory();

	public static native boolean SendToSrv(byte[] b, int len);
	
	public static native boolean RunOnce();
	
	public static native boolean Stop();
	

}
