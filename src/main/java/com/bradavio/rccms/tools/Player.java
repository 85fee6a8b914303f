/*
 * Streams audio from a URL through one MediaPlayer and reports progress as a percentage. playUrl
 * clears both flags and prepares asynchronously, and onPrepared starts playback. getPos is polled
 * to turn the state into a value pushed to the progress bar: completion reads 99, while pause or
 * error reads 100.
 */
package com.bradavio.rccms.tools;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ProgressBar;

/**
 * 播放网络语音，进度（0-100）显示在传入的进度条上
 * 
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public MediaPlayer		mediaPlayer;
	private ProgressBar		progressBar;
	private boolean			finished;
	private boolean			completed;
	
	public Player( ProgressBar progressBar )
	{
		this.progressBar = progressBar;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
		mediaPlayer.setOnPreparedListener( this );
		mediaPlayer.setOnCompletionListener( this );
		mediaPlayer.setOnErrorListener( this );
	}
	
	/**
	 * 播放网络语音，开始播放后返回
	 */
	public void playUrl( String url )
	{
		try
		{
			finished = false;
			completed = false;
			// reset lets the same MediaPlayer take a new source after an earlier play.
			mediaPlayer.reset();
			mediaPlayer.setDataSource( url );
			mediaPlayer.prepareAsync();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			finished = true;
		}
	}
	
	/**
	 * 播放进度（百分比）：播到头为 99，暂停或出错时为 100
	 */
	public int getPos()
	{
		int pos = 0;
		// completed is checked first, so a track that played to its end still reads 99 even after
		// pause sets finished.
		if ( completed )
		{
			pos = 99;
		}
		else if ( finished )
		{
			pos = 100;
		}
		else if ( mediaPlayer.isPlaying() && mediaPlayer.getDuration() > 0 )
		{
			// The duration check avoids division by zero. Multiplying before dividing keeps
			// integer precision: 15000 ms of 60000 gives 25.
			pos = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
		}
		progressBar.setProgress( pos );
		return pos;
	}
	
	/**
	 * 暂停播放，进度随之结束
	 */
	public void pause()
	{
		if ( mediaPlayer.isPlaying() )
		{
			mediaPlayer.pause();
		}
		finished = true;
	}
	
	@Override
	public void onPrepared( MediaPlayer mp )
	{
		mp.start();
	}
	
	@Override
	public void onCompletion( MediaPlayer mp )
	{
		completed = true;
	}
	
	@Override
	public boolean onError( MediaPlayer mp, int what, int extra )
	{
		finished = true;
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}
}
