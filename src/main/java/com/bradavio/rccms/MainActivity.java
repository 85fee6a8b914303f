/*
 * Base activity for the screens here. It removes the title bar and, starting 6 s after creation,
 * polls every 6 s. On each poll, when a connection exists, it checks whether the service named by
 * BradaVio_Tools.serviceName is running: if it is, polling stops; if not, the service is started.
 * It also provides static helpers for a shared progress dialog and a custom toast, and it reports
 * resume and pause to StatService. pd and inflater are static, so closeDialog in any screen
 * dismisses the dialog opened most recently by showDialog.
 */
package com.bradavio.rccms;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面,弹出Toast方法和显示ProgressDialog方法
 * 
 */
public class MainActivity
	extends Activity
{
	/**
	 * Holds only the dialog from the latest showDialog call. Earlier dialogs are no longer
	 * reachable through it.
	 */
	private static ProgressDialog	pd;
	private static LayoutInflater	inflater;
	private Handler					handler					= new Handler();
	/**
	 * Stays false until changeNet finds the service running, and then stops further polling.
	 */
	boolean							boolean_searve;
	ArrayList<String>				list					= new ArrayList<String>();
	/**
	 * Reschedules itself every 6000 ms while boolean_searve is false, including when offline.
	 * changeNet may remove pending callbacks and then set the flag, after which this run still
	 * posts once more. That extra run ends at the flag check without doing any work.
	 */
	private Runnable				runnable				= new Runnable()
															{
																
																@Override
																public void run()
																{
																	if ( ! boolean_searve )
																	{
																		changeNet();
																		handler.postDelayed( this, 6 * 1000 );
																	}
																}
															};
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Must come before setContentView. Subclasses call setContentView after super.onCreate, so
		// this order holds.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		handler.postDelayed( runnable, 6 * 1000 );
	}
	/**
	 * 监听网络切换
	 */
	public void changeNet()
	{
		if ( BradaVio_Tools.isConnectingToInternet( getApplicationContext() ) )
		{
			List<ActivityManager.RunningServiceInfo> serviceList = ( (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE ) ).getRunningServices( 30 );
			boolean falg = BradaVio_Tools.serviceIsStart( serviceList, BradaVio_Tools.serviceName );
			if ( falg )
			{
				handler.removeCallbacks( runnable );
				boolean_searve = true;
			}
			else
			{
				BradaVio_Tools.startService( this );
			}
		}
	}
	/**
	 * 
	 * 显示ProgressDialog方法
	 * 
	 */
	public static void showDialog( Context context, String string )
	{
		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		pd = new ProgressDialog( context );
		// The custom content view is set after show(), because the dialog builds its own layout
		// when it is first shown, and that layout would replace earlier content.
		pd.setCanceledOnTouchOutside( false );
		pd.show();
		View v = inflater.inflate( R.layout.loading_process_dialog_anim, null );
		TextView textView = (TextView)v.findViewById( R.id.progreess_text );
		textView.setText( string );
		pd.setContentView( v );
	}
	
	public static void closeDialog()
	{
		// When no dialog has ever been shown, pd is null and nothing happens.
		if ( pd != null )
		{
			pd.dismiss();
		}
	}
	
	/**
	 * 
	 * 弹出Toast方法
	 * 
	 */
	public static void toast( Context context, String string )
	{
		// Each call inflates toast_layout, sets the toast_bg background and centred text, and
		// shows a new LENGTH_SHORT toast with that view.
		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View toastRoot = inflater.inflate( R.layout.toast_layout, null );
		( (LinearLayout)toastRoot.findViewById( R.id.toast ) ).setBackgroundResource( R.drawable.toast_bg );
		TextView title = (TextView)toastRoot.findViewById( R.id.tvTitleToast );
		title.setText( string );
		title.setGravity( Gravity.CENTER );
		Toast toastStart = new Toast( context );
		toastStart.setDuration( Toast.LENGTH_SHORT );
		toastStart.setView( toastRoot );
		toastStart.show();
	}
	/**
	 * 百度统计
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with StatService.onPause below so that each resume of a subclass screen is
	    // matched by a pause.
	    StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    StatService.onPause(this);
	}
}
