/*
 * Lets the user pick a car body color and a daytime-running-light color, previews both on screen,
 * stores them in the "drlCtl" SharedPreferences and sends the light color to a Bluetooth RFCOMM
 * serial device. onCreate starts Bluetooth setup, wires the buttons and restores the stored
 * colors. setDrlColor is the hub: with a connected socket it writes a 7-byte frame, otherwise it
 * saves the request as a pending "tmpSetDrlColor_*" pair and starts Bluetooth setup again. Setup
 * lists paired and discovered devices in one dialog. Choosing an entry starts ClientThread, which
 * connects, hands the socket to SocketThread and replays the pending color on the UI thread.
 */
package com.dorvotia.drlctl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvotia.drlctl.HSVColorPickerDialog.OnColorSelectedListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

@SuppressLint("ShowToast")
public class MainActivity extends Activity {

	/**
	 * Becomes true only when a swatch is tapped, and tempColor then holds that swatch's color; the
	 * OK buttons for picked colors do nothing until then.
	 */
	boolean isSelectColor;
	boolean isFindDevice;
	/**
	 * A 1-based index of the radio button in rg_drl_auto_play that is checked when the auto-play
	 * panel opens; 3 selects child index 2.
	 */
	int autoDelay;
	int tempColor;
	final static int ACTION_ENABLE_BT = 101;
	/**
	 * The well-known Serial Port Profile UUID, used to open the RFCOMM socket.
	 */
	final static UUID BLUE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Non-null once connectBluetooth has started a connection; while it is set, stopScanBluetooth
	 * keeps the dialog's adapter.
	 */
	ClientThread mCThread = null;
	/**
	 * setDrlColor checks this thread's socket to choose between sending now and queueing the
	 * request.
	 */
	SocketThread mSocketThread = null;
	
	BluetoothAdapter mBA;
	/**
	 * Indexed by the MENU_VIEW_* constants and sized 6; only the SETTING, 8_COLOR and AUTO_PLAY
	 * slots are filled, and null slots are skipped when panels are switched.
	 */
	RelativeLayout[] mView;
	Context context;
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	/**
	 * Non-null while the device-choice dialog is on screen; adapter holds that dialog's "name -
	 * address" entries.
	 */
	Builder alertBuilder;
	ArrayAdapter<String> adapter;
	/**
	 * Created with the activity on the main thread, so ClientThread can post UI work through it.
	 */
	Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		context = this;
		pref = getSharedPreferences("drlCtl", Activity.MODE_PRIVATE);
		// One editor is reused by every method; each commit writes to storage synchronously.
		edit = pref.edit();
		edit.commit();
		initUseBluetooth();
		initMenuView();
		initButton();
		initCarFrameColor();
		// initDrlColor previews the stored light color with isTmp true, so nothing is sent at
		// startup.
		initDrlColor();
	}

	
	OnClickListener btnMenuListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_my_car_color_back:
				// There is no break here: after restoring the stored frame color (only when a
				// swatch was picked), control falls into the next case and returns to the base
				// view.
				if (isSelectColor) initCarFrameColor();
			case R.id.btn_drl_setting_back:
				selectMenuView(MENU_VIEW_BASE);
				break;
			case R.id.btn_drl_pick_color:
				selectMenuView(MENU_VIEW_PICK_COLOR);
				isSelectColor = false;
				break;
			case R.id.btn_drl_8_color:
				selectMenuView(MENU_VIEW_8_COLOR);
				isSelectColor = false;
				break;
			case R.id.btn_drl_auto_play:
				// Each time the auto-play panel opens, the third radio option is checked again.
				autoDelay = 3;
				selectMenuView(MENU_VIEW_AUTO_PLAY);
				break;
			case R.id.btn_drl_pick_color_back:
			case R.id.btn_drl_8_color_back:
			case R.id.btn_drl_auto_play_back:
				// Leaving a light sub-panel replaces any unsent swatch preview with the stored
				// light color.
				initDrlColor();
				selectMenuView(MENU_VIEW_SETTING);
				break;
			}
		}

	};

	OnClickListener btnSetColorListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_my_car_color_ok:
				if (isSelectColor) setCarFrameColor(tempColor);
				break;
			case R.id.btn_drl_pick_color_ok:
				if (isSelectColor) setDrlColor(tempColor);
				break;
			case R.id.btn_drl_8_color_ok:
				if (isSelectColor) setDrlColor(tempColor);
				break;
			case R.id.btn_drl_auto_play_ok:
				// Control value 4 marks auto-play; setDrlColor reads the sub-mode from the checked
				// radio button and sends white as the color.
				setDrlColor(Color.WHITE, 4);
				break;
			}
		}
		
	};
	
	OnClickListener btnColorListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			isSelectColor = true;
			// The swatch color comes from the button's background, so each btn_color_N needs a
			// ColorDrawable background or this cast throws.
			tempColor = ((ColorDrawable) v.getBackground()).getColor();
			// isTmp true only repaints the preview; nothing is sent or stored until OK is pressed.
			setDrlColor(tempColor, true);
		}
		
	};
	
	OnClickListener btnBottomListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_top_rst:
			case R.id.btn_bottom_4:
				// Reset sends white as a real, non-temporary request before returning to the base
				// view.
				resetDrlColor();
				selectMenuView(MENU_VIEW_BASE);
				
				break;
			case R.id.btn_bottom_1:
				selectBtmBtn(v.getId());
				selectMenuView(MENU_VIEW_COLOR);
				isSelectColor = false;
				break;
			case R.id.btn_bottom_2:
				selectBtmBtn(v.getId());
				selectMenuView(MENU_VIEW_SETTING);
				break;
			case R.id.btn_bottom_3:
				// Opens any installed music player through the implicit MUSIC_PLAYER action, in a
				// new task.
				Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}
			// Runs after every bottom button. After a reset that could not be sent, the stored
			// light color is unchanged, so this brings the previous color back into the preview.
			initCarFrameColor();
			initDrlColor();
		}
	};
	
	public void initButton() {
		ImageButton btnTopRst = findViewById(R.id.btn_top_rst);
		btnTopRst.setOnClickListener(btnBottomListener);
		for (int i = 1; i <= 4; i++) {
			// Buttons are found by resource name btn_bottom_1 to btn_bottom_4, so the layout must
			// keep those ids.
			ImageButton btnBtm = findViewById(getResources().getIdentifier("btn_bottom_" + i, "id", getPackageName()));
			btnBtm.setOnClickListener(btnBottomListener);
		}
		int[] btnMenu = {R.id.btn_my_car_color_back,
						R.id.btn_drl_setting_back,
						R.id.btn_drl_pick_color,
						R.id.btn_drl_pick_color_back,
						R.id.btn_drl_8_color,
						R.id.btn_drl_8_color_back,
						R.id.btn_drl_auto_play,
						R.id.btn_drl_auto_play_back};
		for (int i = 0; i < btnMenu.length; i++) {
			ImageButton btnMenuView = findViewById(btnMenu[i]);
			btnMenuView.setOnClickListener(btnMenuListener);
		}
		
		int[] btnSetColor = {R.id.btn_my_car_color_ok,
							R.id.btn_drl_pick_color_ok,
							R.id.btn_drl_8_color_ok,
							R.id.btn_drl_auto_play_ok};
		for (int i = 0; i < btnSetColor.length; i++) {
			ImageButton btnSetColorView = findViewById(btnSetColor[i]);
			btnSetColorView.setOnClickListener(btnSetColorListener);
		}
		
		// Swatch buttons are likewise found by name, btn_color_1 through btn_color_8.
		for (int i = 0; i < MAX_GRID_8; i++) {
			ImageButton btnColor = findViewById(getResources().getIdentifier("btn_color_" + (i + 1), "id", getPackageName()));
			btnColor.setOnClickListener(btnColorListener);
		}
		
	}
	
	/**
	 * These values index mView and are the argument to selectMenuView; BASE has no panel, so
	 * selecting it hides every panel.
	 */
	public static final int MENU_VIEW_BASE = 0;
	public static final int MENU_VIEW_COLOR = 1;
	public static final int MENU_VIEW_SETTING = 2;
	public static final int MENU_VIEW_PICK_COLOR = 3;
	public static final int MENU_VIEW_8_COLOR = 4;
	public static final int MENU_VIEW_AUTO_PLAY = 5;
	

	public static final int MAX_GRID_8 = 8;
	public void initMenuView() {
		// The array is allocated only once; later calls just refill the same slots.
		if (mView == null) mView = new RelativeLayout[6];
		mView[MENU_VIEW_SETTING] = findViewById(R.id.layout_drl_setting);
		mView[MENU_VIEW_8_COLOR] = findViewById(R.id.layout_drl_8_color);
		mView[MENU_VIEW_AUTO_PLAY] = findViewById(R.id.layout_drl_auto_play);
	}
	
	/**
	 * Marks only the bottom button whose id equals id as selected; passing 0 matches none and
	 * clears them all.
	 */
	public void selectBtmBtn(int id) {
		ImageButton btnBtm;
		for (int i = 1; i <= 4; i++) {
			btnBtm = findViewById(getResources().getIdentifier("btn_bottom_" + i, "id", getPackageName()));
			btnBtm.setSelected(btnBtm.getId() == id);
		}
	}
	
	/**
	 * Shows the panel at idx and hides every other non-null panel. The COLOR and PICK_COLOR cases
	 * open a color dialog and then call this method again with BASE, so the dialog stays on top of
	 * the base view.
	 */
	public void selectMenuView(int idx) {
		if (idx == MENU_VIEW_BASE) {
			selectBtmBtn(0);
		} 
		for (int i=0; i < mView.length; i++) {
			if (mView[i] != null)
				mView[i].setVisibility(i == idx ? View.VISIBLE : View.GONE);
		}
		if (idx == MENU_VIEW_COLOR) {
			HSVColorPickerDialog cpd = new HSVColorPickerDialog(this, Color.WHITE,
				new OnColorSelectedListener() {

					@Override
					public void colorSelected(Integer color) {
						// A color chosen in this dialog is applied and stored at once; it is never
						// sent over Bluetooth.
						setCarFrameColor(color);
					}
				}
			);
			cpd.setTitle("MY CAR COLOR SELECT");
			cpd.show();
			selectMenuView(MENU_VIEW_BASE);
		}
		else if (idx == MENU_VIEW_PICK_COLOR){
			HSVColorPickerDialog cpd = new HSVColorPickerDialog(this, Color.WHITE,
					new OnColorSelectedListener() {

						@Override
						public void colorSelected(Integer color) {
							setDrlColor(color);
						}
					}
				);
			cpd.setTitle("DRL PICK COLOR SELECT");
			cpd.show();
			selectMenuView(MENU_VIEW_BASE);
		} else if (idx == MENU_VIEW_AUTO_PLAY){
			RadioGroup rg = findViewById(R.id.rg_drl_auto_play);
			// autoDelay is 1-based, so the default of 3 checks child index 2.
			rg.check(rg.getChildAt(autoDelay - 1).getId());
		}
		
	}
	
	public void initDrlColor() {
		setDrlColor(pref.getInt("car_drl_color", Color.WHITE), true);
	}
	
	public void resetDrlColor() {
		setDrlColor(Color.WHITE);
	}
	
	/**
	 * These overloads default the control value to 3 and isTmp to false.
	 */
	public void setDrlColor(int color) {
		setDrlColor(color, 3, false);
	}
	
	public void setDrlColor(int color, boolean isTmp) {
		setDrlColor(color, 3, isTmp);
	}

	public void setDrlColor(int color, int ctl) {
		setDrlColor(color, ctl, false);
	}

	/**
	 * Non-temporary calls first send or queue the color; only after a send succeeds, or when isTmp
	 * is true, is the preview repainted. A non-temporary send also updates the hex label, stores
	 * the color, clears any pending request and returns to the base view.
	 */
	public void setDrlColor(int color, int ctl, boolean isTmp) {
		if (!isTmp) {
			if (mSocketThread != null && mSocketThread.mmSocket != null && mSocketThread.mmSocket.isConnected()) {
				try {
					int subMode = 1;
					if (ctl == 4) {
						RadioGroup rg = findViewById(R.id.rg_drl_auto_play);
						// The sub-mode is the 1-based position of the checked radio button; other
						// control values send 1.
						subMode = rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId())) + 1;
					}
					// Frame layout: 'M', control, red, green, blue, sub-mode, ','. For example,
					// pure green with control 3 gives 77 3 0 255 0 1 44.
					byte[] data = new byte[] {	intToByte('M'),
												intToByte(ctl),
												intToByte(Color.red(color)),
												intToByte(Color.green(color)),
												intToByte(Color.blue(color)),
												intToByte(subMode),
												intToByte(',')};
					String dataStr = "";
					for (int i = 0; i < data.length; i++) {
						// Each byte is logged as an unsigned decimal, so 0xFF shows as 255 rather
						// than -1.
						dataStr += (data[i] & 0xff) + " ";
					}
					Log.e("tag", dataStr);
					mSocketThread.write(data);
				} catch (IOException e) {
					e.printStackTrace();
					showMessage("데이터 전송이 실패하였습니다.");
					// Returning here leaves the preview, the label and the stored color unchanged
					// after a failed write.
					return;
				}
			} else {
				// Without a connected socket, the request is saved so ClientThread can replay it
				// after connecting; the early return skips the preview.
				initUseBluetooth();
				edit.putInt("tmpSetDrlColor_Ctl", ctl);
				edit.putInt("tmpSetDrlColor_Color", color);
				edit.commit();
				return;
			}
		}
		
		// The decoded resource is copied to a mutable ARGB_8888 bitmap, and every pixel whose
		// packed value is not 0 is replaced with the chosen color.
		Bitmap car = BitmapFactory.decodeResource(getResources(), R.drawable.car_drl).copy(Bitmap.Config.ARGB_8888, true);
		for (int x = 0; x < car.getWidth(); x++) {
			for (int y = 0; y < car.getHeight(); y++) {
				if (car.getPixel(x, y) != Color.TRANSPARENT) car.setPixel(x, y, color);
			}
		}
		
		ImageView imgCar = findViewById(R.id.img_car_drl);
		imgCar.setImageBitmap(car);
		
		if (!isTmp) {
			// Only the low 24 bits are kept, so 0xFF12AB34 is shown as "#12AB34".
			String hexColor = String.format("#%06X", (0xFFFFFF & color));
			TextView textView = findViewById(R.id.text_drl_color);
			textView.setText(hexColor);
			
			edit.putInt("car_drl_color", color);
			edit.remove("tmpSetDrlColor_Ctl");
			edit.remove("tmpSetDrlColor_Color");
			edit.commit();
			
			selectMenuView(MENU_VIEW_BASE);
		}
	}
	
	public byte intToByte(int val) {
		// Keeps the low 8 bits: 255 becomes (byte) -1 and goes out as 0xFF, and 300 becomes 44.
		return (byte) (val & 0xFF);
	}

	public void initCarFrameColor() {
		setCarFrameColor(pref.getInt("car_frame_color", Color.BLACK));
	}
	
	/**
	 * Frame color changes are shown and stored immediately; they never go to the device.
	 */
	public void setCarFrameColor(int color) {
		LinearLayout layout = findViewById(R.id.layout_car_frame);
		layout.setBackgroundColor(color);

		String hexColor = String.format("#%06X", (0xFFFFFF & color));
		TextView textView = findViewById(R.id.text_car_color);
		textView.setText(hexColor);
		edit.putInt("car_frame_color", color);
		edit.commit();
	}
	
	/**
	 * Returns true only when an adapter exists and is already enabled. If it is disabled, the
	 * enable request is answered in onActivityResult, which continues with getPairedDevice.
	 */
	public boolean initUseBluetooth() {
		boolean enabled = false;
		mBA = BluetoothAdapter.getDefaultAdapter();
		// 블루투스 지원 유무
		if (mBA == null) {
			Toast.makeText(this, "블루투스 장치를 찾을 수 없습니다.", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 블루투스 활성화 유무
			if (!mBA.isEnabled()) {
				// 블루투스가 비활성화 중이라면 활성화를 요청
				Intent intent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intent, ACTION_ENABLE_BT);
			} else {
				// 페어링 되어있는 장치 검색
				getPairedDevice();
				enabled = true;
			}
		}
		return enabled;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTION_ENABLE_BT:
			// 블루투스 활성화를 요청했을 때,
			if (resultCode == RESULT_OK) { // '예'
				getPairedDevice();
			} else { // 활성화되지 않았을 때
				Toast.makeText(this, "블루투스를 활성화해야 기능이 작동합니다.", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	BroadcastReceiver mBlueRecv = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because getPairedDevice has already listed them.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					addDeviceToList(device.getName(), device.getAddress());
				}
			}
		}
	};

	/**
	 * Stopping first keeps the receiver from being registered twice, and isFindDevice records that
	 * stopFindDevice must unregister it.
	 */
	public void startFindDevice() {
		stopFindDevice();
		mBA.startDiscovery();
		registerReceiver(mBlueRecv, new IntentFilter(
				BluetoothDevice.ACTION_FOUND));
		isFindDevice = true;
	}

	public void stopFindDevice() {
		// The receiver is unregistered whenever startFindDevice registered it, also after
		// discovery has ended by itself.
		if (mBA != null && mBA.isDiscovering()) {
			mBA.cancelDiscovery();
		}
		if (isFindDevice) {
			unregisterReceiver(mBlueRecv);
			isFindDevice = false;
		}
	}

	/**
	 * The first entry creates and shows the dialog. Any later entry whose address already appears
	 * in a list item is ignored, so a paired device is not repeated by discovery.
	 */
	public void addDeviceToList(String deviceName, String deviceHardwareAddress) {
		String deviceInfo = deviceName + " - " + deviceHardwareAddress;
		Log.d("tag1", "Device Find: " + deviceInfo);
		// One dialog per scan. It is cleared on cancel, back or selection, so the next device found
		// builds a new one. Later devices are added to the shared adapter of the dialog already on
		// screen.
		if (alertBuilder == null) {
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_item);
			alertBuilder = new Builder(this);
			alertBuilder.setTitle("기기를 선택하세요.");
			alertBuilder.setNegativeButton("취소",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							stopScanBluetooth();
							alertBuilder = null;
						}
					});
			alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					stopScanBluetooth();
					alertBuilder = null;
				}
			});

			alertBuilder.setAdapter(adapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The selected text has the form "name - address", which
							// connectBluetooth splits again.
							String strName = adapter.getItem(id);
							connectBluetooth(strName);
							alertBuilder = null;
						}
					});
			alertBuilder.show();
		}

		for (int i = 0; i < adapter.getCount(); i++) {
		    String str = adapter.getItem(i);
		    if (str.contains(deviceHardwareAddress)) {
		        return;
		    }
		}

		adapter.add(deviceInfo);
		adapter.notifyDataSetChanged();
	}

	public void connectBluetooth(String item) {
		Log.e("TAG", "act "+ item);
		String name = null, address = null;
		// The scan runs from the end, so a '-' inside the device name does not break parsing. For
		// "Lamp - X", name is "Lamp" (the space before the dash is dropped) and address is "X".
		for (int i = item.length() - 1; i >= 0; i--) {
			if (item.charAt(i) == '-') {
				name = item.substring(0, i - 1).trim();
				address = item.substring(i + 1, item.length()).trim();
				break;
			}
		}
		// A device without a name is listed as the text "null" and is refused here.
		if (name == null || address == null || "null".equals(name))
			return;
		Log.d("TAG", "conn "+ name + ", " + address);
		stopScanBluetooth();

		BluetoothDevice device = mBA.getRemoteDevice(address);
		mCThread = new ClientThread(device);
		mCThread.start();
	}

	/**
	 * The dialog's adapter is dropped only when no connection thread has been started.
	 */
	public void stopScanBluetooth() {
		stopFindDevice();
		if (mCThread == null) {
			if (adapter != null) {
				adapter = null;
			}
		}
	}

	public void getPairedDevice() {
		// 이미 페어링 되어있는 장치를 adapter에 추가
		Set<BluetoothDevice> devices = mBA.getBondedDevices();
		for (BluetoothDevice device : devices) {
			addDeviceToList(device.getName(), device.getAddress());
		}
		startFindDevice();
	}

	public void showMessage(String strMsg) {
		// Worker threads call this method; mHandler was created on the main thread, so the toast
		// is shown there.
		Message msg = Message.obtain(mHandler, 0, strMsg);
		mHandler.sendMessage(msg);
	}

	/**
	 * Called on ClientThread's thread; the new SocketThread owns the connected socket from then
	 * on.
	 */
	public void onConnected(BluetoothSocket socket) {
		if (mSocketThread != null)
			mSocketThread = null;
		mSocketThread = new SocketThread(socket);
		mSocketThread.start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				String strMsg = (String) msg.obj;
				Toast.makeText(getApplicationContext(), strMsg,
						Toast.LENGTH_SHORT).show();
				Log.d("tag1", strMsg);
			}
		}
	};

	/**
	 * Opens an insecure RFCOMM connection to one device on its own thread, because connect blocks.
	 */
	private class ClientThread extends Thread {
		private BluetoothSocket mmCSocket;

		public ClientThread(BluetoothDevice device) {
			try {
				// 보안 연결 없이 RFCOMM 소켓 생성
				mmCSocket = device.createInsecureRfcommSocketToServiceRecord(BLUE_UUID);

			} catch (IOException e) {
				showMessage("해당 기기와 연결할 수 없습니다.");
			}
		}

		@Override
		public void run() {
			// Without a socket the constructor has already shown why.
			if (mmCSocket == null) return;
			try {
				// 블루투스 연결시도
				mmCSocket.connect();
			} catch (IOException e) {
				showMessage("해당 기기와 연결에 실패하였습니다.");
				// The pending request is cleared after a failed connection, so a later connection
				// will not replay it.
				edit.remove("tmpSetDrlColor_Ctl");
				edit.remove("tmpSetDrlColor_Color");
				edit.commit();
				try {
					mmCSocket.close();
				} catch (IOException e2) {
				}
				return;
			}

			// The socket thread is set up before the replay is posted, so the replayed setDrlColor
			// finds a connected socket. It sends the pending color, or otherwise the stored one,
			// with the pending control value or 3.
			onConnected(mmCSocket);
			handler.post(new Runnable() {
				@Override
				public void run() {
					setDrlColor(
							pref.getInt("tmpSetDrlColor_Color",
									pref.getInt("car_drl_color", Color.WHITE)),
							pref.getInt("tmpSetDrlColor_Ctl", 3));
				}

			});
		}

		public void cancel() {
			try {
				// Closing the socket also ends a connect call that is still blocked in run.
				if (mmCSocket != null) mmCSocket.close();
			} catch (IOException e) {
			}
		}
	}

	private class SocketThread extends Thread {
		private final BluetoothSocket mmSocket;

		private InputStream mmInStream;
		private OutputStream mmOutStream;

		/**
		 * If either stream cannot be obtained, that field stays null.
		 */
		public SocketThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
				showMessage("Get Stream error");
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			int bytes;

			// Reads until read throws, for example when the link drops, and then shows a
			// disconnect toast.
			while (true) {
				try {
					bytes = mmInStream.read(buffer);
					String strBuf = new String(buffer, 0, bytes);
					SystemClock.sleep(1);
				} catch (IOException e) {
					showMessage("연결이 끊어졌습니다.");
					break;
				}
			}
		}

		public void write(String strBuf) {
			try {
				// Encodes the text with the platform default charset.
				byte[] buffer = strBuf.getBytes();
				mmOutStream.write(buffer);
				showMessage("Send: " + strBuf);
			} catch (IOException e) {
				showMessage("데이터 전송이 실패하였습니다.");
			}
		}

		public void write(int intBuf) throws IOException {
			mmOutStream.write(intBuf);
		}
		
		public void write(byte[] buffer) throws IOException {
			Log.e("tag", ""+ buffer);
			mmOutStream.write(buffer);
			// Each frame is flushed at once so the device gets it whole.
			mmOutStream.flush();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops discovery and unregisters the receiver, then closes any client socket.
		stopFindDevice();
		if (mCThread != null) {
			mCThread.cancel();
			mCThread = null;
		}
		if (mSocketThread != null)
			mSocketThread = null;
	}
}
