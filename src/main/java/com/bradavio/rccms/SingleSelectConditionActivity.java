/*
 * Shows one list for a single choice, chosen by the int "type" extra. Type 2 walks a place
 * hierarchy from DBsql_service one level at a time, and types 3 to 5 list string arrays from
 * resources. Tapping a place that has children descends a level. The back-parent button climbs
 * using the parent of the current level's parent, and index tracks depth to show or hide that
 * button. Finish returns result code 1 with the type, plus the id when it is nonzero and, for
 * types 3 and up, the selected text. Cancel finishes without setting a result.
 */
package com.bradavio.rccms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavio.rccms.adapter.SingleSelectAdapter;
import com.bradavio.rccms.bean.Edu_Bean;
import com.bradavio.rccms.bean.Position_Bean;
import com.bradavio.rccms.bean.Profession_Bean;
import com.bradavio.rccms.bean.Province_Bean;
import com.bradavio.rccms.sqlite.DBsql_service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单选条件页面
 * 
 */
public class SingleSelectConditionActivity extends Activity implements View.OnClickListener {
	private SingleSelectAdapter adapter;
	private TextView tvTitle;
	private ListView lvItems;
	private ArrayList<String> items = new ArrayList<String>();
	private DBsql_service service;
	private Button btnOk;
	private Button btnbackparent;
	private Button btncancel;
	private int type;
	/**
	 * Holds the chosen entry: a place pid for type 2, or the row position for types 3 and 4.
	 * Finish treats 0 as no id, which includes position 0.
	 */
	protected int id;
	private List<String> riqiList;
	private List<Province_Bean> provinceList;

	private List<Edu_Bean> ecoclassList;
	private List<Position_Bean> positionList;
	private List<Profession_Bean> professionlist;

	/**
	 * Holds the fid of the place level being listed. It starts at 0, so the first type-2 query is
	 * getProvinceByFId(0).
	 */
	private int parentId;
	/**
	 * Counts depth in the place list, starting at 1 for the top level.
	 */
	private int index = 1;

	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_single_select_title);
		lvItems = (ListView) findViewById(R.id.listView1);
		adapter = new SingleSelectAdapter(items, getApplicationContext());
		lvItems.setAdapter(adapter);
		btnOk = (Button) findViewById(R.id.btn_finish);
		btncancel = (Button) findViewById(R.id.btn_cancel);
		btnbackparent = (Button) findViewById(R.id.btn_back_parent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.single_select_activity);
		service = new DBsql_service(getApplicationContext());
		// The starting intent must carry extras; getExtras() would otherwise be null here.
		type = getIntent().getExtras().getInt("type");
		setupView();
		addListeners();
		getData();
		updateView();
	}

	private void changeButtonState() {
		// Values of 0 or below leave the button as it was.
		if (index > 0) {
			if (index == 1) {
				btnbackparent.setVisibility(View.GONE);
			} else {
				btnbackparent.setVisibility(View.VISIBLE);
			}
		}
	}

	private void addListeners() {
		btnOk.setOnClickListener(this);
		btncancel.setOnClickListener(this);
		btnbackparent.setOnClickListener(this);
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// For type 2, a tapped place with children (getProvinceCount of its pid > 0)
				// becomes the new parent and its children are loaded. A place without children is
				// only marked selected.
				switch (type) {

				case 2:
					int count = service.getProvinceCount(provinceList
							.get(position).getPid());
					if (count > 0) {
						index++;
						changeButtonState();
						parentId = provinceList.get(position).getPid();

						// A row already selected at this level has its pid kept as id before the
						// list changes, and the selection is cleared. Otherwise the earlier id is
						// matched among the new rows.
						if (adapter.getSelectedPosition() != -1) {// 父级已选择
							id = provinceList.get(
									adapter.getSelectedPosition()).getPid();

							getData();
							adapter.setSelectedPosition(-1);
						} else {// 没有父级选择
							getData();
							if (id == 0) {
								adapter.setSelectedPosition(-1);
							} else {
								// Returns -1 when id is not among the loaded places, which this
								// class treats as no selection.
								int position1 = gethistoryPosition1();
								adapter.setSelectedPosition(position1);
							}
						}
						updateView();
					} else {


						adapter.setSelectedPosition(position);
						adapter.changeData(items);
					}
					break;
				default:
					adapter.setSelectedPosition(position);
					adapter.changeData(items);
					break;
				}

			}

		});
	}

	protected int gethistoryPosition2() {
		int history = -1;
		for (int i = 0; i < positionList.size(); i++) {
			if (positionList.get(i).getPosition_id() == id) {
				history = i;
				break;

			}
		}
		return history;
	}

	/**
	 * Does a linear search for the first place whose pid equals id; it returns -1 when none
	 * matches.
	 */
	protected int gethistoryPosition1() {
		int history = -1;
		for (int i = 0; i < provinceList.size(); i++) {
			if (provinceList.get(i).getPid() == id) {
				history = i;
				break;

			}
		}
		return history;
	}

	private void updateView() {
		// Scrolls back to the top before the refreshed items are shown.
		lvItems.setSelection(0);

		adapter.changeData(items);
	}

	private void getData() {
		// The same items list the adapter was built with is cleared and refilled in place. Types
		// without a case here leave it empty.
		items.clear();
		switch (type) {
		case 2:
			tvTitle.setText(getString(R.string.single_selected_title_name_didian));
			provinceList = service.getProvinceByFId(parentId);

			for (int i = 0; i < provinceList.size(); i++) {
				items.add(provinceList.get(i).getProvince());

			}
			break;
			
		case 3:
			tvTitle.setText(getString(R.string.single_selected_title_name_edu));
			String[] edu = getResources().getStringArray(R.array.edu);
			riqiList = Arrays.asList(edu);
			items.addAll(riqiList);
			break;
		case 4:
			tvTitle.setText("请选择工资类型");
			String[] pay = getResources().getStringArray(R.array.pay);
			riqiList = Arrays.asList(pay);
			items.addAll(riqiList);
			break;
		case 5:
			tvTitle.setText("请选择工种");
			String[] faburiqi = getResources().getStringArray(R.array.gongzhong);
			riqiList = Arrays.asList(faburiqi);
			items.addAll(riqiList);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_back_parent:

			// Going up needs the grandparent fid. Row 0's fid names this level's parent,
			// getProvinceById fetches that parent, and its fid becomes parentId. For example, rows
			// with fid 10 whose place 10 has fid 0 reload the top level with parentId 0. This
			// relies on provinceList being non-empty.
			index--;
			changeButtonState();
			switch (type) {
			case 2:
				if (adapter.getSelectedPosition() != -1) {
					id = provinceList.get(adapter.getSelectedPosition())
							.getPid();
				}
				parentId = service.getProvinceById(provinceList.get(0).getPfid())
						.getPfid();

				getData();
				int position = gethistoryPosition1();
				adapter.setSelectedPosition(position);
				break;

			}
			updateView();
			break;
		case R.id.btn_finish:
			Intent intent = new Intent();
			// Refreshes id from the current selection before deciding what to return.
			getId();
			if (id != 0) {
				setResult(
						1,
						intent.putExtra("type", type)
								.putExtra("id", id));
			}
			// The same intent gets the "data" text as well, so a second setResult returns type,
			// any id and the selected string together.
			if (adapter.getSelectedPosition() != -1
					&& (type == 3 || type == 4 || type == 5 || type == 6
							|| type == 7 || type == 8 || type == 9
							|| type == 10 || type == 11 || type == 12
							|| type == 13 || type == 14 || type == 15
							|| type == 16 || type == 17 || type == 18
							|| type == 19 || type == 20 || type == 21
							|| type == 22 || type == 23 || type == 24)) {
				setResult(
						1,
						intent.putExtra("type", type)
								.putExtra("data",
										items.get(adapter.getSelectedPosition())));
			}
			finish();
			break;
		}

	}

	/**
	 * Copies the selection into id for types 1 to 4. Other types, and an empty selection, leave id
	 * unchanged.
	 */
	private void getId() {
		switch (type) {
		case 1:
			if (adapter.getSelectedPosition() != -1) {
				id = professionlist.get(adapter.getSelectedPosition())
						.getProfession_id();
			}
			break;
		case 2:
			if (adapter.getSelectedPosition() != -1) {
				id = provinceList.get(adapter.getSelectedPosition()).getPid();
			}
			break;
		case 3:
			if (adapter.getSelectedPosition() != -1) {
				id = adapter.getSelectedPosition();
			}
			break;
		case 4:
			if (adapter.getSelectedPosition() != -1) {
				id = adapter.getSelectedPosition();
			}
			break;
		}
	}
}
