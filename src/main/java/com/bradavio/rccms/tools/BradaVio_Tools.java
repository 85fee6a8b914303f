/*
 * Static helpers that keep no state of their own beyond two public strings. Some wrap system
 * services: the network check, the running-service check and keyboard hiding. Some read or write
 * storage: a one-time province import from assets into the local database, and photo Uris and JPEG
 * files under BASE_PATH. The rest parse server reply arrays of code/msg objects into Login_Bean
 * lists, or prepare UI state such as clear-icon wiring and null-filled play task lists.
 */
package com.bradavio.rccms.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bradavio.rccms.bean.JiLu_Bean;
import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.Province_Bean;
import com.bradavio.rccms.service.BradaVioService;
import com.bradavio.rccms.sqlite.DBsql_service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共工具方法：网络判断、后台服务、输入框、手机号校验、服务器返回结果解析、图片存取、播放任务列表
 * 
 */
public class BradaVio_Tools
{
	/** 后台通知服务的类名 */
	public static String	serviceName	= BradaVioService.class.getName();
	/** 身份证照片的保存目录 */
	public static String	BASE_PATH	= Environment.getExternalStorageDirectory().getPath() + "/bradavio/";
	
	/**
	 * 判断有无网络
	 */
	public static boolean isConnectingToInternet( Context context )
	{
		// No active network gives null, so this is true only when an active network reports it is
		// connected.
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	/**
	 * 判断服务是否在运行
	 */
	public static boolean serviceIsStart( List<ActivityManager.RunningServiceInfo> list, String className )
	{
		// Compares full class names, for example serviceName, against each running service; an
		// empty list gives false.
		for ( ActivityManager.RunningServiceInfo info : list )
		{
			if ( className.equals( info.service.getClassName() ) )
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 启动后台通知服务
	 */
	public static void startService( Context context )
	{
		context.startService( new Intent( context, BradaVioService.class ) );
	}
	
	/**
	 * 检查基础数据：省市表为空时从 assets/province.txt 导入（每行：编号,名称,排序,上级编号）
	 */
	public static void checkPrimaryData( Context context )
	{
		DBsql_service service = new DBsql_service( context );
		// The import is skipped whenever the table exists, whatever it holds.
		if ( service.tabIsExist( "province_table" ) )
		{
			return;
		}
		ArrayList<Province_Bean> list = new ArrayList<Province_Bean>();
		try
		{
			BufferedReader reader = new BufferedReader( new InputStreamReader( context.getAssets().open( "province.txt" ), "utf-8" ) );
			String line;
			while ( ( line = reader.readLine() ) != null )
			{
				// Each line needs four comma-separated fields, with the first, third and fourth
				// being integers. A short line or a non-numeric field throws, and the method
				// returns before insert_p, so nothing is imported.
				String[] s = line.split( "," );
				Province_Bean bean = new Province_Bean();
				bean.setPid( Integer.parseInt( s[0] ) );
				bean.setProvince( s[1] );
				bean.setP_order( Integer.parseInt( s[2] ) );
				bean.setPfid( Integer.parseInt( s[3] ) );
				list.add( bean );
			}
			reader.close();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return;
		}
		// All rows are inserted in one call, only after the whole file has parsed.
		service.insert_p( list );
	}
	
	/**
	 * 输入框有内容时显示清除按钮，没有内容时隐藏
	 */
	public static void setETTextChangedListener( EditText editText, final ImageView clear )
	{
		editText.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
			}
			
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}
			
			@Override
			public void afterTextChanged( Editable s )
			{
				// afterTextChanged also fires on programmatic setText, so filling the form from
				// the server shows the icons.
				clear.setVisibility( s.length() > 0 ? View.VISIBLE : View.INVISIBLE );
			}
		} );
	}
	
	/**
	 * 隐藏键盘
	 */
	public static void inputFromW( Activity activity )
	{
		View view = activity.getCurrentFocus();
		if ( view != null )
		{
			InputMethodManager imm = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
		}
	}
	
	/**
	 * 验证手机号
	 */
	public static boolean isMobileNO( String mobiles )
	{
		// Accepts exactly 11 digits that start with 1 followed by 3 to 9. For example,
		// "13812345678" matches and "12812345678" does not. A null argument throws
		// NullPointerException.
		return mobiles.matches( "^1[3-9]\\d{9}$" );
	}
	
	/**
	 * 解析服务器返回的结果：code 为 "1" 表示成功，msg 为提示信息
	 */
	public static ArrayList<Login_Bean> person_basicUpdata( JSONArray jsonArray ) throws Exception
	{
		ArrayList<Login_Bean> list = new ArrayList<Login_Bean>();
		for ( int i = 0; i < jsonArray.length(); i++ )
		{
			JSONObject object = jsonArray.getJSONObject( i );
			Login_Bean bean = new Login_Bean();
			// getString throws when "code" or "msg" is missing, and the exception propagates to
			// the caller.
			bean.setLog_errortype( object.getString( "code" ) );
			bean.setLog_errormsg( object.getString( "msg" ) );
			list.add( bean );
		}
		return list;
	}
	
	/**
	 * 解析通知服务的返回结果
	 */
	public static ArrayList<Login_Bean> service_basicUpdata( JSONArray jsonArray ) throws Exception
	{
		return person_basicUpdata( jsonArray );
	}
	
	/**
	 * 拍照保存的文件地址
	 */
	public static Uri getOutputMediaFileUri( int type )
	{
		// Creates BASE_PATH if it is missing. The name comes from the current time in
		// milliseconds. Only the Uri is made; the file itself is not created.
		File dir = new File( BASE_PATH );
		dir.mkdirs();
		return Uri.fromFile( new File( dir, "IMG_" + System.currentTimeMillis() + ".jpg" ) );
	}
	
	public static File getFileFromUri( Uri uri )
	{
		// Only file: Uris map to a File; content: and any other scheme give null.
		if ( "file".equals( uri.getScheme() ) )
		{
			return new File( uri.getPath() );
		}
		return null;
	}
	
	public static Bitmap decodeUriAsBitmap( Uri uri, Context context )
	{
		try
		{
			// Returns null when the stream cannot be opened; decodeStream also returns null for
			// data it cannot decode.
			return BitmapFactory.decodeStream( context.getContentResolver().openInputStream( uri ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 把图片保存到 path + name
	 */
	public static void storeInSD( Bitmap bitmap, String path, String name )
	{
		if ( bitmap == null )
		{
			return;
		}
		try
		{
			new File( path ).mkdirs();
			FileOutputStream out = new FileOutputStream( new File( path, name ) );
			// Writes JPEG at quality 90. Exceptions are only printed, so the caller cannot tell
			// whether the write failed.
			bitmap.compress( Bitmap.CompressFormat.JPEG, 90, out );
			out.close();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 每条记录一个播放任务的位置
	 */
	public static ArrayList<PlaySoundTask> creatTaskList( ArrayList<JiLu_Bean> list )
	{
		ArrayList<PlaySoundTask> taskList = new ArrayList<PlaySoundTask>();
		changeTaskListSize( list, taskList );
		return taskList;
	}
	
	/**
	 * 新增记录时播放任务列表增加同样的条数
	 */
	public static void changeTaskListSize( ArrayList<JiLu_Bean> list, ArrayList<PlaySoundTask> taskList )
	{
		// Appends one null slot per record in list, whatever taskList already holds. For example,
		// 3 existing slots plus 5 records gives 8.
		for ( int i = 0; i < list.size(); i++ )
		{
			taskList.add( null );
		}
	}
}
