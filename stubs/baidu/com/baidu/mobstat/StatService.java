package com.baidu.mobstat;

import android.content.Context;

/**
 * 百度移动统计 SDK 的替身（stand-in）：真正的 SDK 不在公开的软件仓库里，
 * 这里只保留 MainActivity 调用的两个方法，什么也不记录、不上传。
 */
public class StatService
{
	public static void onResume( Context context )
	{
	}

	public static void onPause( Context context )
	{
	}
}
