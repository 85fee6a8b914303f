/*
 * Starts playing the URL as soon as it is constructed, then polls the Player's position on a
 * background thread every half second. Each poll sends Handler message 1, and once the position
 * passes 92 it sets flag and sends message 3. stopMusics pauses the same Player.
 */
package com.bradavio.rccms.tools;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

public class PlaySoundTask {
	private ProgressBar progressBar ;
	private Handler handler;
	public boolean flag;
	public Player player;
	private String url;
	public int num=0;
	public PlaySoundTask(Context context,String url,Handler handler){
		this.url=url;
		this.flag=false;
		this.handler=handler;
		this.progressBar= new ProgressBar(context);
		progressBar.setMax(100);
	    this.player= new Player(progressBar);
	    startTaskThread();
	}
	void startTaskThread(){
		new Thread(){
			public void run() {
				try {
					player.playUrl(url);
					while(true){
				    if(num>=100){
				    	break;
				    }else{
				    	num=player.getPos();
				    	Log.e("info", "num--->"+num);
					    handler.sendEmptyMessage(1);
				    }
				    //睡眠，停一下，不然它会跑的很快
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
						// A position above 92 ends polling, so message 3 is sent at most once per
						// task.
						if(num>92){
							Log.e("progress", "progress+"+num);
							flag=true;
							handler.sendEmptyMessage(3);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	public void stopMusics(){
		player.pause();
	}
	
}
