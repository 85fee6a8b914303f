/*
 * Splash screen that shows the asset image "first.png" as the only page of a ViewPager. A
 * background thread sleeps 2000 ms and then signals a UI-thread handler, which opens
 * BradaVio_MainActivity and finishes this screen. Meanwhile, when a connection exists, the running
 * services (at most 30) are passed with BradaVio_Tools.serviceName to serviceIsStart. Without a
 * connection, a network-error toast is shown instead. getData must run before setupView, because
 * createViews reads the bitmap that getData loads.
 */
package com.bradavio.rccms;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradavio.rccms.adapter.LogoImageAdapter;
import com.bradavio.rccms.main.BradaVio_MainActivity;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.io.InputStream;
import java.util.List;

/**
 * 起始页
 * 
 */
public class LogoActivity
	extends MainActivity
{
	private ViewPager					viewPager;
	/**
	 * One slot, filled by getData and read by createViews. If the asset cannot be opened or
	 * decoded, it stays null and the page shows no image.
	 */
	private Bitmap[]					bitmaps	= new Bitmap[1];
	private FrameLayout.LayoutParams	lp;
	private Handler						handler;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.logo );
		
		// handleMessage ignores the message contents, so any message leads to the main screen.
		handler = new Handler()
		{
			@Override
			public void handleMessage( Message msg )
			{
				startActivity(new Intent(LogoActivity.this, BradaVio_MainActivity.class));
				LogoActivity.this.finish();
			}
		};
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The delay is counted from onCreate, whatever loading work the rest of
					// onCreate does afterwards.
					Thread.sleep( 2000 );
					handler.sendEmptyMessage( 0 );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			};
		}.start();
		
		getData();
		setupView();
		
		if ( BradaVio_Tools.isConnectingToInternet( getApplicationContext() ) )
		{
			// getRunningServices(30) returns at most 30 entries.
			List<ActivityManager.RunningServiceInfo> serviceList = ( (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE ) ).getRunningServices( 30 );
			BradaVio_Tools.serviceIsStart( serviceList, BradaVio_Tools.serviceName );
		}
		else
		{
			toast( getApplicationContext(), getString( R.string.toast_message_network_error ) );
		}
	}
	/**
	 * 获取本地Logo
	 */
	private void getData()
	{
		try
		{
			// Any failure while opening or decoding is caught here, so the splash still proceeds
			// to the main screen.
			InputStream in = getAssets().open( "first.png" );
			bitmaps[0] = BitmapFactory.decodeStream( in );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	/**
	 * 设置适配器
	 */
	private void setupView()
	{
		viewPager = (ViewPager)findViewById( R.id.viewPager_logo );
		View[] views = createViews();
		LogoImageAdapter adapter = new LogoImageAdapter( this, views );
		viewPager.setAdapter( adapter );
	}
	/**
	 * 设置LogoImage
	 */
	private View[] createViews()
	{
		// A single page uses WRAP_CONTENT sizing with CENTER_CROP scaling, and the adapter
		// receives a one-element view array.
		lp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		ImageView[] imageViews = new ImageView[1];
		imageViews[0] = new ImageView( this );
		imageViews[0].setLayoutParams( lp );
		imageViews[0].setScaleType( ImageView.ScaleType.CENTER_CROP );
		imageViews[0].setImageBitmap( bitmaps[0] );
		return imageViews;
	}
}
