/*
 * Turns a ListView into a pull-down-to-refresh and pull-up-to-load list. onTouchEvent grows the
 * header or footer as the finger moves. On release it calls onRefresh or onLoadMore on the
 * listener once the pull passes PULL_HEIGHT, and otherwise collapses both. After a load the caller
 * must call stopRefresh or stopLoadMore to collapse them again. Clicking the footer also loads,
 * but only after setPullLoadEnable(true).
 */
package com.bradavio.rccms.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.rccms.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView，第 0 行是刷新头
 * 
 */
public class XListView
	extends ListView
{
	/** 拉动距离超过这个高度就刷新或加载 */
	private static final int	PULL_HEIGHT	= 60;
	
	private View				mHeaderContent, mFooterContent;
	private TextView			mHeaderHint, mHeaderTime, mFooterHint;
	private ProgressBar			mHeaderProgress, mFooterProgress;
	private IXListViewListener	mListener;
	private boolean				mPullLoad;
	/**
	 * -1 means no gesture baseline is set yet.
	 */
	private float				mLastY		= -1;
	private int					mHeaderHeight, mFooterHeight;
	
	public XListView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		LayoutInflater inflater = LayoutInflater.from( context );
		View header = inflater.inflate( R.layout.xlistview_header, null );
		mHeaderContent = header.findViewById( R.id.xlistview_header_content );
		mHeaderHint = (TextView)header.findViewById( R.id.xlistview_header_hint_textview );
		mHeaderTime = (TextView)header.findViewById( R.id.xlistview_header_time );
		mHeaderProgress = (ProgressBar)header.findViewById( R.id.xlistview_header_progressbar );
		addHeaderView( header );
		View footer = inflater.inflate( R.layout.xlistview_footer, null );
		mFooterContent = footer.findViewById( R.id.xlistview_footer_content );
		mFooterHint = (TextView)footer.findViewById( R.id.xlistview_footer_hint_textview );
		mFooterProgress = (ProgressBar)footer.findViewById( R.id.xlistview_footer_progressbar );
		mFooterContent.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				startLoadMore();
			}
		} );
		// The footer is added as not selectable, so the list's own item clicks skip it.
		addFooterView( footer, null, false );
		// The header starts collapsed and the footer hidden until load is enabled.
		setHeaderHeight( 0 );
		mFooterContent.setVisibility( View.GONE );
	}
	
	public void setPullLoadEnable( boolean enable )
	{
		mPullLoad = enable;
		mFooterContent.setVisibility( enable ? View.VISIBLE : View.GONE );
	}
	
	public void setXListViewListener( IXListViewListener listener )
	{
		mListener = listener;
	}
	
	public void stopRefresh()
	{
		// Only the progress is hidden and the header collapsed; the hint text is left as it was.
		mHeaderProgress.setVisibility( View.GONE );
		setHeaderHeight( 0 );
	}
	
	public void stopLoadMore()
	{
		mFooterProgress.setVisibility( View.GONE );
		mFooterHint.setText( R.string.xlistview_footer_hint_normal );
		setFooterHeight( 0 );
	}
	
	public void setRefreshTime( String time )
	{
		mHeaderTime.setText( getContext().getString( R.string.xlistview_header_last_time ) + time );
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent ev )
	{
		// If the down event was not seen, the first move becomes the baseline, giving a delta of
		// 0.
		if ( mLastY == -1 )
		{
			mLastY = ev.getRawY();
		}
		switch ( ev.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if ( getFirstVisiblePosition() == 0 && ( mHeaderHeight > 0 || deltaY > 0 ) )
				{
					// Finger movement is damped by 1.8, so a 90 px drag grows the header by 50.
					setHeaderHeight( mHeaderHeight + (int)( deltaY / 1.8f ) );
					mHeaderHint.setText( mHeaderHeight > PULL_HEIGHT ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal );
					return true;
				}
				// At the last row, an upward drag (negative delta) is subtracted so the footer
				// grows. Once the footer is open it tracks movement in both directions.
				if ( mPullLoad && getLastVisiblePosition() == getCount() - 1 && ( mFooterHeight > 0 || deltaY < 0 ) )
				{
					setFooterHeight( mFooterHeight - (int)( deltaY / 1.8f ) );
					mFooterHint.setText( mFooterHeight > PULL_HEIGHT ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal );
					return true;
				}
				break;
			default:
				// Up, cancel and any other action end the gesture and clear the baseline.
				mLastY = -1;
				// 拉动过就不算点击了列表的某一行
				if ( mHeaderHeight > 0 || mFooterHeight > 0 )
				{
					// After a pull, the release is turned into a cancel so the list does not treat
					// it as a row click.
					ev.setAction( MotionEvent.ACTION_CANCEL );
				}
				// Past the threshold the header stays expanded with its progress shown until
				// stopRefresh. With no listener, control falls to the footer check or the
				// collapse.
				if ( mHeaderHeight > PULL_HEIGHT && mListener != null )
				{
					mHeaderProgress.setVisibility( View.VISIBLE );
					mListener.onRefresh();
				}
				else if ( mFooterHeight > PULL_HEIGHT )
				{
					// startLoadMore does nothing unless load is enabled and a listener is set. The
					// footer then keeps its padding until stopLoadMore or a later release below
					// the threshold.
					startLoadMore();
				}
				else
				{
					setHeaderHeight( 0 );
					setFooterHeight( 0 );
				}
				break;
		}
		return super.onTouchEvent( ev );
	}
	
	private void startLoadMore()
	{
		if ( mPullLoad && mListener != null )
		{
			mFooterProgress.setVisibility( View.VISIBLE );
			mListener.onLoadMore();
		}
	}
	
	private void setHeaderHeight( int height )
	{
		// Clamped at 0, so dragging back past the start collapses the header instead of going
		// negative. The cast requires the content's parent to be a LinearLayout.
		mHeaderHeight = Math.max( height, 0 );
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mHeaderContent.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderContent.setLayoutParams( lp );
	}
	
	private void setFooterHeight( int height )
	{
		mFooterHeight = Math.max( height, 0 );
		// The footer grows through bottom padding rather than through its height.
		mFooterContent.setPadding( 0, 0, 0, mFooterHeight );
	}
	
	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener
	{
		public void onRefresh();
		
		public void onLoadMore();
	}
}
