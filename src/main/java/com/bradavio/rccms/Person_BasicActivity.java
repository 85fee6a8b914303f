/*
 * Lets the signed-in user fill in name, sex, age and work type and post them to a member-info
 * endpoint, and lets them choose an ID-card photo from the gallery or camera, crop it and upload
 * it. The stored login name and password are read from preferences in onCreate and copied into
 * User_Bean, whose getters later build both request URLs. Network calls run on plain background
 * threads, which write mLogin_List and then post a code to handler. The handler closes the
 * progress dialog opened before the thread started and shows the server's message. The picture
 * flow is chained through request codes: 101 or 2 lead to a crop started with 8 or 9, and that
 * crop's result triggers the upload.
 */
package com.bradavio.rccms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradavio.rccms.bean.Login_Bean;
import com.bradavio.rccms.bean.User_Bean;
import com.bradavio.rccms.main.BradaVio_MainActivity;
import com.bradavio.rccms.tools.WeiPin_DownloadFile;
import com.bradavio.rccms.tools.BradaVio_Tools;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 基本信息
 */
public class Person_BasicActivity extends MainActivity {
	/**
	 * Shared by the photo-source dialog and by handler's jump to the main screen, so each use
	 * overwrites the previous Intent.
	 */
	private Intent intent;

	private String username, userpsw;
	private EditText mEdit_name, mEdit_age, mEdit_work;

	private LinearLayout linearlayout_parent;
	private RadioGroup sex_group;

	private TextView mImageview;
	private ScrollView scrollView;

	private Button mSave_btn, mIdcarcd;

	private TextView mBack, mTitleText;

	/**
	 * Filled by the background threads from the server's JSON reply and read by handler on the
	 * main thread after the message arrives; handler only looks at element 0.
	 */
	private ArrayList<Login_Bean> mLogin_List;

	private ImageView mNameClear;
	private ImageView mAgeClear;
	private Handler handler;// 声明Handler

	private Bitmap myBitmap;
	private Uri orginalUri;

	/**
	 * Bundle key under which mFileUri is kept across recreation, so the camera's output path
	 * survives if the activity is destroyed while the camera app is open.
	 */
	private static final String KEY_FILE_URI = "com.bradavio.rccms";

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	private Uri mFileUri;
	/**
	 * Stays null until uploadLogo's thread sets the default path under BradaVio_Tools.BASE_PATH on
	 * the first upload.
	 */
	private String picPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peron_basic);

		// When nothing was stored, empty strings come back, and those go into User_Bean unchanged.
		SharedPreferences settings = getSharedPreferences("bradavio", MODE_PRIVATE);
		username = settings.getString("name", "");
		userpsw = settings.getString("pass", "");

		User_Bean.setUser_name(username);
		User_Bean.setUser_psw(userpsw);

		init();


		// Message codes: -1 means the request failed or the photo file was missing, 1 is the
		// photo-upload reply and 2 is the save reply; every code first closes the dialog shown
		// before the thread started.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeDialog();
				switch (msg.what) {
					case -1:
						toast(getApplicationContext(), Person_BasicActivity.this.getString(R.string.toast_message_submit_error));
						break;
					case 1:
						if (mLogin_List.size() > 0) {
							toast(getApplicationContext(), mLogin_List.get(0).getLog_errormsg());
						}
						break;
					case 2:
						if (mLogin_List.size() > 0) {
							toast(getApplicationContext(), mLogin_List.get(0).getLog_errormsg());
							// Only an error type of "1" in the save reply moves on to the main
							// screen; any other type just shows the message.
							if (mLogin_List.get(0).getLog_errortype().equals("1")) {
								intent = new Intent(Person_BasicActivity.this, BradaVio_MainActivity.class);
								startActivity(intent);
							}
						}
						break;
				}
			}
		};

		// A saved URI is reused so the camera result still points at the file it wrote; otherwise,
		// as on first launch, a fresh output file URI is made.
		if (savedInstanceState != null) {
			// Restore value of members from saved state
			if(savedInstanceState.containsKey(KEY_FILE_URI)) {
				mFileUri = Uri.parse(savedInstanceState.getString(KEY_FILE_URI));
			}else{
				mFileUri= BradaVio_Tools.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			}
		}else{
			mFileUri= BradaVio_Tools.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		}
	}

	/**
	 * 实例化UI控件
	 */
	private void init() {
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("完善基本资料");
		mImageview = (TextView) findViewById(R.id.person_basic_image);

		mSave_btn = (Button) findViewById(R.id.person_basic_save);
		mIdcarcd = (Button) findViewById(R.id.person_basic_idcard);
		mEdit_name = (EditText) findViewById(R.id.person_basic_name);
		linearlayout_parent = (LinearLayout) findViewById(R.id.linearlayout_parent);

		sex_group = (RadioGroup) findViewById(R.id.person_basic_sex_radiogroup);

		mEdit_age = (EditText) findViewById(R.id.person_basic_age);
		mEdit_work = (EditText) findViewById(R.id.person_basic_work);

		mNameClear = (ImageView) findViewById(R.id.person_basic_name_clear);
		mAgeClear = (ImageView) findViewById(R.id.person_basic_age_clear);

		mNameClear.setOnClickListener(new myOnClickListener());
		mAgeClear.setOnClickListener(new myOnClickListener());

		mSave_btn.setOnClickListener(new myOnClickListener());
		mIdcarcd.setOnClickListener(new myOnClickListener());
		mImageview.setOnClickListener(new myOnClickListener());
		linearlayout_parent.setOnClickListener(new myOnClickListener());
		scrollView = (ScrollView) findViewById(R.id.person_basic_scrollview);
		// Calls BradaVio_Tools.inputFromW on every touch; returning false lets the ScrollView
		// still handle the event and scroll.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				BradaVio_Tools.inputFromW(Person_BasicActivity.this);
				return false;
			}

		});
		// Must run after the EditTexts and clear icons are looked up, because it pairs each field
		// with its clear icon through BradaVio_Tools.
		addListeners();
	}

	private void addListeners() {
		BradaVio_Tools.setETTextChangedListener(mEdit_name, mNameClear);
		BradaVio_Tools.setETTextChangedListener(mEdit_age, mAgeClear);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Stored as a string and parsed back with Uri.parse in onCreate.
		bundle.putString(KEY_FILE_URI, mFileUri.toString());
	}

	class myOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.person_basic_name_clear:
					mEdit_name.setText("");
					mNameClear.setVisibility(View.INVISIBLE);
					break;
				case R.id.person_basic_age_clear:
					mEdit_age.setText("");
					mAgeClear.setVisibility(View.INVISIBLE);
					break;
				// Opens the selection screen with type 5 under request code 1; the chosen text
				// comes back through onActivityResult and fills the work field.
				case R.id.person_basic_image:
					Intent intent = new Intent(Person_BasicActivity.this, SingleSelectConditionActivity.class);
					intent.putExtra("type", 5);
					startActivityForResult(intent, 1);
					break;
				case R.id.person_basic_idcard:
					seleterImage();
					break;
				// Name, age and work must be non-blank after trimming, and the first empty one
				// stops the save with its toast. Sex is not checked here; save_basic leaves it out
				// of the request when no button is checked.
				case R.id.person_basic_save:
					if (mEdit_name.getText().toString().trim().equals("")) {
						toast(Person_BasicActivity.this, Person_BasicActivity.this.getString(R.string.bradavio_person_edit_name_info));
						return;
					}

					if (mEdit_age.getText().toString().trim().equals("")) {
						toast(Person_BasicActivity.this, Person_BasicActivity.this.getString(R.string.bradavio_person_edit_age_info));
						return;
					}
					if (mEdit_work.getText().toString().trim().equals("")) {
						toast(Person_BasicActivity.this, Person_BasicActivity.this.getString(R.string.bradavio_person_edit_work_info));
						return;
					}

					// The dialog opened here is closed by handler once the save thread reports
					// back.
					if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {// 判断是否联网
						// 显示进度条
						showDialog(Person_BasicActivity.this, Person_BasicActivity.this.getString(R.string.progress_dialog_submit));
						save_basic();
					} else {
						toast(Person_BasicActivity.this, Person_BasicActivity.this.getString(R.string.toast_message_network_error));
					}
					break;
				case R.id.linearlayout_parent:
					BradaVio_Tools.inputFromW(Person_BasicActivity.this);
					break;
			}
		}
	}

	/**
	 * 选择图片 拍照或相册
	 */
	public void seleterImage() {
		// Index 0 is the album and index 1 the camera, matching the cases below.
		CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择照片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					// 这里item是根据选择的方式，
					// 在items数组里面定义了了两种方式，拍照的下标为1，所以就调用拍照方法
					switch (which) {
						case 0:
							intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, 101);
							break;
						case 1:
							intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full-size photo to mFileUri, so the result
							// branch for code 2 reads that file rather than the returned Intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
							startActivityForResult(intent, 2);
							break;
						default:
							break;
					}
					}
				}).create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 1 with request 1 is the selection screen's answer; only type 5 (work type)
		// is handled.
		if (resultCode == 1 && requestCode == 1) {
			int type = data.getExtras().getInt("type");
			switch (type) {
				case 5:
					String work = data.getStringExtra("data");
					mEdit_work.setText(work);
					break;
			}
		}

		// A gallery pick (101) keeps the chosen URI in orginalUri and crops it with code 8. A
		// camera shot (2) crops mFileUri in place with code 9 if the file exists. Crop results 8
		// and 9 decode the cropped image from the same URI into myBitmap and upload it when
		// online.
		if (requestCode == 101) {
			try {
				orginalUri = data.getData();
				cropImageUri(orginalUri, 500, 500, 8);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 2) {
			try {
				File f = BradaVio_Tools.getFileFromUri(mFileUri);
				if (f != null) {
					cropImageUri(mFileUri, 500, 500, 9);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 9) {
			if (mFileUri != null) {
				myBitmap = BradaVio_Tools.decodeUriAsBitmap(mFileUri, Person_BasicActivity.this);
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {// 判断是否联网
					// 显示进度条
					showDialog(Person_BasicActivity.this, Person_BasicActivity.this.getString(R.string.progress_dialog_submit));
					uploadLogo();
				} else {
					toast(Person_BasicActivity.this, Person_BasicActivity.this.getString(R.string.toast_message_network_error));
				}
			}
		} else if (requestCode == 8) {
			if (orginalUri != null) {
				myBitmap = BradaVio_Tools.decodeUriAsBitmap(orginalUri, Person_BasicActivity.this);
				if (BradaVio_Tools.isConnectingToInternet(getApplicationContext())) {// 判断是否联网
					// 显示进度条
					showDialog(Person_BasicActivity.this, Person_BasicActivity.this.getString(R.string.progress_dialog_submit));
					uploadLogo();
				} else {
					toast(Person_BasicActivity.this, Person_BasicActivity.this.getString(R.string.toast_message_network_error));
				}
			}
		}
	}

	/**
	 * 裁剪图片
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {

		// Uses the camera app's crop action. aspectX and aspectY of 1 with a 500 by 500 output
		// give a square image. Setting EXTRA_OUTPUT to the source URI makes the crop overwrite its
		// input, which is why results 8 and 9 decode that same URI.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		// With return-data false the bitmap is kept out of the result Intent, and the image is
		// read from the URI instead.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 将图片上传到服务器
	 */
	private void uploadLogo() {
		// Written on the calling main thread under the same BASE_PATH and file name that the
		// thread rebuilds below, so the file exists before the thread checks for it.
		BradaVio_Tools.storeInSD(myBitmap, BradaVio_Tools.BASE_PATH, "身份证.jpg"); // 先存好照片，上传线程再读
		new Thread() {
			@Override
			public void run() {
				// 上传的图片实例化
				if (picPath == null) {
					picPath = BradaVio_Tools.BASE_PATH + "身份证" + ".jpg";
				}
				File f = new File(picPath);
				// When the file is missing the thread still sends -1, so handler closes the
				// dialog.
				if (f.isFile() && f.exists()) {

					Message mesg = new Message();
					try {
						// The login name goes into the query as-is, while the password is
						// URL-encoded as UTF-8.
						String urlPath="http://api.example/member.php?m=info&a=uppic&os=1&mobile="+User_Bean.getUser_name()+"&password="+URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");
						String string = WeiPin_DownloadFile.uploadFile(f, urlPath);
						mLogin_List = BradaVio_Tools.person_basicUpdata(new JSONArray(string));
						Log.e("string", "photoe string=" + string);
						// what stays 1 only if both the upload and the JSON parsing succeed; any
						// exception switches it to -1.
						mesg.what = 1;
					} catch (Exception e) {
						e.printStackTrace();
						mesg.what = -1;
					}
					handler.sendMessage(mesg);
				} else {
					handler.sendEmptyMessage(-1);
				}

			}
		}.start();
	}

	/**
	 * 保存基本资料
	 */
	private void save_basic() {
		new Thread() {
			@Override
			public void run() {
				WeiPin_DownloadFile request = null;
				Message msg = new Message();
				try {
					// Same URL shape as the photo upload, with a=save in place of a=uppic.
					String urlPath="http://api.example/member.php?m=info&a=save&os=1&mobile="+User_Bean.getUser_name()+"&password="+URLEncoder.encode(User_Bean.getUser_psw(), "UTF-8");

					Map<String, String> params = new HashMap<String, String>();
					params.put("name", mEdit_name.getText().toString());
					// The checked id is read on the worker thread. An id matching neither button,
					// for example -1 when none is checked, leaves sex out of params.
					int id = sex_group.getCheckedRadioButtonId();
					if (id == R.id.person_basic_sex_man) {
						params.put("sex", "男");
					} else if (id == R.id.person_basic_sex_woman) {
						params.put("sex", "女");
					}
					params.put("age", mEdit_age.getText().toString());
					params.put("worktype", mEdit_work.getText().toString());


					// 上传数据
					request = new WeiPin_DownloadFile();

					// Posts the fields as form data with UTF-8 encoding and expects a JSON array
					// in reply.
					String result = request.submitPostData(params, "utf-8", urlPath);

					Log.e("result", "result" + result);
					JSONArray jsonarray = new JSONArray(result);
					// An empty array leaves mLogin_List as it was, and code 2 is still sent.
					if (jsonarray.length() > 0) {
						mLogin_List = BradaVio_Tools.person_basicUpdata(jsonarray);
					}
					msg.what = 2;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("e", "e--->" + e.toString());
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}
}
