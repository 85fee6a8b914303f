/*
 * Multi-choice list screen. The caller passes an int "type" and, optionally, "positions" to
 * preselect. Type 1 fills the list from the gongzhong string array and sets the title, and tapping
 * a row toggles its flag in the adapter's selection map. OK returns result code 1 with the type
 * and the positions flagged true; cancel finishes without setting a result. onCreate runs
 * setupView, addListener, getData and updateView in that order: getData needs tvTitle from
 * setupView, and updateView needs the items that getData loads.
 */
package com.bradavio.rccms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavio.rccms.adapter.MultiSelectAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * 多选界面
 * 
 */
public class MultiSelectActivity
	extends MainActivity
	implements View.OnClickListener
{
	private TextView			tvTitle;				// 标题
	private ListView			lvItems;				// 多选列表
	
	private Button				btnOk;
	private Button				btncancel;
	
	/**
	 * Its getIsSelected() map, keyed by row position, is the only record of which rows are
	 * selected.
	 */
	private MultiSelectAdapter	adapter;
	
	private int					type;
	/**
	 * Filled once by getData, then handed to the adapter in updateView.
	 */
	private ArrayList<String>	items	= new ArrayList<String>();
	
	private void setupView()
	{
		tvTitle = (TextView)findViewById( R.id.tv_single_select_title );
		lvItems = (ListView)findViewById( R.id.listView1 );
		btnOk = (Button)findViewById( R.id.btn_finish );
		btncancel = (Button)findViewById( R.id.btn_cancel );
		adapter = new MultiSelectAdapter( null, this );
		lvItems.setAdapter( adapter );
	}
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.single_select_activity );
		
		// The intent must carry extras. If the "type" key is missing, getInt returns 0, which
		// falls to the default branch and leaves the list empty.
		type = getIntent().getExtras().getInt( "type" );
		
		setupView();
		
		addListener();
		
		getData();
		
		updateView();
	}
	/**
	 * ListView-Item点击事件
	 */
	private void addListener()
	{
		btnOk.setOnClickListener( this );
		btncancel.setOnClickListener( this );
		lvItems.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// Flips the stored flag for the tapped row (for example, false becomes true) and
				// redraws the list.
				adapter.getIsSelected().put( position, ! adapter.getIsSelected().get( position ) );
				adapter.notifyDataSetChanged();
			}
		} );
	}
	/**
	 * 更新视图
	 */
	private void updateView()
	{
		ArrayList<Integer> positions = getIntent().getIntegerArrayListExtra( "positions" );
		// A missing "positions" extra is treated as empty, so no rows are preselected.
		if ( positions == null )
		{
			positions = new ArrayList<Integer>();
		}
		
		// The list is set first, and the preselection flags are written into the map afterwards.
		adapter.setList( items );
		
		Map<Integer, Boolean> map = adapter.getIsSelected();
		for ( Integer integer : positions )
		{
			map.put( integer, true );
		}
		
		adapter.notifyDataSetChanged();
	}
	/**
	 * 获取数据
	 */
	private void getData()
	{
		// Only type 1 is defined. Any other type leaves items empty and the title as the layout
		// sets it.
		switch (type) {
		case 1:
			String[] fuli = getResources().getStringArray( R.array.gongzhong );
			tvTitle.setText( "请选择工种" );
			
			items.addAll( Arrays.asList( fuli ) );
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_finish:
				Intent intent = new Intent();
				ArrayList<Integer> positions = getPositions();
				// The result code is the literal 1, not RESULT_OK, so the caller has to check for
				// 1. The positions come in the map's iteration order.
				setResult( 1, intent.putExtra( "type", type ).putExtra( "positions", positions ) );
				
				finish();
				break;
		}
	}
	/**
	 * 获取ListView中被选中的Item
	 */
	private ArrayList<Integer> getPositions()
	{
		// Collects only the keys whose value is true. If iteration throws, the positions gathered
		// so far are still returned.
		ArrayList<Integer> positions = new ArrayList<Integer>();
		
		try
		{
			Map<Integer, Boolean> map = adapter.getIsSelected();
			for ( Iterator<Map.Entry<Integer, Boolean>> iterator = map.entrySet().iterator(); iterator.hasNext(); )
			{
				Map.Entry<Integer, Boolean> entry = iterator.next();
				if ( entry.getValue() )
				{
					positions.add( entry.getKey() );
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return positions;
	}
}
