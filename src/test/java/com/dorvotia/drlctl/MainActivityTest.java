/*
 * Robolectric tests that drive MainActivity through its buttons, dialogs and broadcasts while the
 * shadowed default Bluetooth adapter stands in for the phone's radio. They check the frames
 * written to the connected socket, the colours drawn, the toasts shown and the preference keys
 * stored. start builds a fresh screen and first destroys the one before it. pick clicks a row of
 * the latest dialog, waits for the connect thread and drains the main looper, then reads the
 * socket by reflection. sent drains the socket's output sink, so each call returns only the bytes
 * written since the previous call.
 */
package com.dorvotia.drlctl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * Address given to the paired unit in most tests; the device list is expected to show each row
	 * as "name - address".
	 */
	static final String UNIT = "00:11:22:33:44:55";

	/**
	 * Replaced by each start call; every helper below reads the current activity, so a test must
	 * call start (or connected) first.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;

	/**
	 * The name may be null; connectSendsSavedColourToTheRowsAddress uses that to make a row that
	 * cannot be connected.
	 */
	BluetoothDevice device(String address, String name, int bondState) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bondState);
		return device;
	}

	ShadowBluetoothAdapter adapter() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter());
	}

	void start(boolean enabled, BluetoothDevice... paired) {
		// One screen at a time: the adapter's discovery is shared.
		if (activity != null && !activity.isDestroyed()) controller.destroy();
		// Both are set before setup, so the activity's start-up already sees the adapter state and
		// the paired set.
		adapter().setEnabled(enabled);
		adapter().setBondedDevices(new HashSet<>(Arrays.asList(paired)));
		// setup() runs the whole start-up sequence through resume, so the device dialog and
		// discovery already exist when this returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Starts with the DRL unit paired and picks its row, as a user does; the replayed colour is read off. */
	BluetoothSocket connected() throws Exception {
		start(true, device(UNIT, "DRL", BluetoothDevice.BOND_BONDED));
		BluetoothSocket socket = pick(0);
		// Drains the frame replayed on connect, so a test's later sent call sees only the bytes
		// its own clicks produced.
		sent(socket);
		return socket;
	}

	/**
	 * Returns null when the click starts no connect thread, or when the connect finishes without a
	 * socket thread; otherwise it returns the socket that thread writes to.
	 */
	BluetoothSocket pick(int row) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		Thread client = activity.mCThread;
		if (client == null) return null;
		// Joins before idling, so whatever the connect thread posted to the main looper (toasts,
		// the socket thread) is queued before idle runs it.
		client.join();
		idle();
		Object socketThread = activity.mSocketThread;
		if (socketThread == null) return null;
		// Reads the private field from the runtime class; renaming mmSocket in the activity makes
		// this throw NoSuchFieldException.
		Field field = socketThread.getClass().getDeclaredField("mmSocket");
		field.setAccessible(true);
		return (BluetoothSocket) field.get(socketThread);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int[] sent(BluetoothSocket socket) throws IOException {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		// available() counts written bytes not yet read. Reading them consumes them, so a call
		// with nothing new returns an empty array, as eightColoursPreviewSendAndBack expects after
		// a preview.
		int[] data = new int[sink.available()];
		for (int i = 0; i < data.length; i++) data[i] = sink.read();
		return data;
	}

	static int[] packet(int mode, int color, int sub) {
		// Builds the seven-value frame the unit receives. For example, packet(3, Color.RED, 1) is
		// {77, 3, 255, 0, 0, 1, 44}: the colour is split into red, green and blue between the mode
		// and the sub-mode.
		return new int[] {77, mode, Color.red(color), Color.green(color), Color.blue(color), sub, 44};
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	int frameColor() {
		// Throws ClassCastException if the frame's background is anything but a plain
		// ColorDrawable.
		return ((ColorDrawable) activity.findViewById(R.id.layout_car_frame).getBackground()).getColor();
	}

	int drlColor() {
		ImageView img = activity.findViewById(R.id.img_car_drl);
		android.graphics.Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// Reads the centre pixel of the image actually shown, so tests check the drawn result
		// rather than a stored value.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** How many receivers the found-device broadcast would reach. */
	int foundReceivers() {
		// A count of 0 means the discovery receiver has been unregistered; each live registration
		// adds one.
		return shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).size();
	}

	boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Touches the right edge of the picker's wheel (hue 0, full saturation: red) and presses OK. */
	static void pickRed(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof HSVColorPickerDialog);
		assertEquals(title, shadowOf(dialog).getTitle());
		// Idling first lets the shown dialog lay out, so the wheel has a real width and height to
		// touch.
		idle();
		// The wheel is child 0 because the picker adds it first to its vertical layout, before the
		// value bar and the preview strip.
		View wheel = ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// The wheel is square, so at x = width and y = height / 2 we get dx = w/2 and dy = 0.
		// hue() then gives 0, and saturation is (w/2)/(w/2) = 1. The picker treats every touch
		// action alike, so one ACTION_DOWN is enough.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth(), wheel.getHeight() / 2f, 0));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void launchShowsDefaultColoursAndStartsBluetooth() {
		start(true);
		assertEquals(Color.BLACK, frameColor());
		assertEquals("#000000", text(R.id.text_car_color));
		assertEquals(Color.WHITE, drlColor());
		// Discovery is expected to start on launch, even with nothing paired.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
	}

	@Test
	public void bluetoothStartUpWithoutAdapterOrWhileOff() {
		// The flag is static, so it is set back to true before the next start; otherwise later
		// tests would also see no adapter. That screen is destroyed at once, leaving only its
		// toast.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		assertEquals("블루투스 장치를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);

		start(false, device(UNIT, "DRL", BluetoothDevice.BOND_BONDED));
		// With the adapter off, the activity asks for it to be enabled and holds back the device
		// list until a result arrives.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("블루투스를 활성화해야 기능이 작동합니다.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Only RESULT_OK brings up the list; the cancelled result above left it absent.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("DRL - " + UNIT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getItem(0));
	}

	@Test
	public void deviceListTakesPairedAndFoundDevicesOnce() {
		BluetoothDevice paired = device(UNIT, "DRL", BluetoothDevice.BOND_BONDED);
		start(true, paired);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("기기를 선택하세요.", shadowOf(dialog).getTitle());

		// Three found broadcasts: the unit that is already paired, then the same new address
		// twice. Only one row may be added, so the list ends at 2 rows.
		for (BluetoothDevice found : new BluetoothDevice[] {paired, device("66:77:88:99:AA:BB", "Phone", BluetoothDevice.BOND_NONE),
				device("66:77:88:99:AA:BB", "Phone", BluetoothDevice.BOND_NONE)}) {
			// The action string is equal to the constant, not the same object.
			Intent intent = new Intent(BluetoothDevice.ACTION_FOUND) {
				@Override
				public String getAction() {
					return new String(BluetoothDevice.ACTION_FOUND);
				}
			};
			activity.mBlueRecv.onReceive(activity, intent.putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		}
		// The open dialog is updated in place, not replaced by a new one.
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("Phone - 66:77:88:99:AA:BB", dialog.getListView().getAdapter().getItem(1));

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

		// Back closes the list as Cancel does, and the next scan shows a new one.
		click(R.id.btn_bottom_4);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		click(R.id.btn_bottom_4);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void connectSendsSavedColourToTheRowsAddress() throws Exception {
		// The second device has no name, so its row text begins with "null". Set order is not
		// fixed, so the next line works out which row that is.
		start(true, device(UNIT, "DRL-01", BluetoothDevice.BOND_BONDED), device("66:77:88:99:AA:BB", null, BluetoothDevice.BOND_BONDED));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int unnamed = dialog.getListView().getAdapter().getItem(0).toString().startsWith("null") ? 0 : 1;
		assertNull(pick(unnamed));
		assertNull(activity.mCThread);

		// A fresh screen with one named unit for the real connect. The replayed frame carries the
		// stored default white as mode 3, sub-mode 1.
		start(true, device(UNIT, "DRL-01", BluetoothDevice.BOND_BONDED));
		BluetoothSocket socket = pick(0);
		assertTrue(socket.isConnected());
		assertEquals(UNIT, socket.getRemoteDevice().getAddress());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertArrayEquals(packet(3, Color.WHITE, 1), sent(socket));

		// Bluetooth turned off before the pick: no socket is made, and nothing crashes.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] crash = new Throwable[1];
		// Exceptions on the connect thread reach the default handler, and recording them here lets
		// the test assert none occurred. The original handler is restored before the assertion, so
		// a failure cannot leave it replaced.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		start(true, device(UNIT, "DRL", BluetoothDevice.BOND_BONDED));
		adapter().setEnabled(false);
		assertNull(pick(0));
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(crash[0]);
		assertEquals("해당 기기와 연결할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		// Closes this last screen so its discovery does not carry into the next test.
		controller.destroy();
	}

	/**
	 * Only the insecure socket call is replaced: it returns a socket that is already closed, so
	 * the activity's connect attempt takes its failure path.
	 */
	@Implements(BluetoothDevice.class)
	public static class ShadowUnreachableDevice extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			BluetoothSocket socket = createRfcommSocketToServiceRecord(uuid);
			socket.close();
			return socket;
		}
	}

	@Test
	@Config(shadows = ShadowUnreachableDevice.class)
	public void failedConnectDropsThePendingColour() throws Exception {
		start(true, device(UNIT, "DRL", BluetoothDevice.BOND_BONDED));
		// Pressed while unconnected, this stores the white frame as pending under the
		// tmpSetDrlColor keys.
		click(R.id.btn_bottom_4);
		assertEquals(Color.WHITE, activity.pref.getInt("tmpSetDrlColor_Color", 0));
		assertNull(pick(0));
		assertEquals("해당 기기와 연결에 실패하였습니다.", ShadowToast.getTextOfLatestToast());
		// After the failed connect, both pending keys are removed, not kept for a later connect.
		assertFalse(activity.pref.contains("tmpSetDrlColor_Ctl"));
		assertFalse(activity.pref.contains("tmpSetDrlColor_Color"));
	}

	@Test
	public void myCarColourFromBottomButton1() {
		start(true);
		click(R.id.btn_bottom_1);
		pickRed("MY CAR COLOR SELECT");
		assertEquals(Color.RED, frameColor());
		assertEquals("#FF0000", text(R.id.text_car_color));
		assertEquals(Color.RED, activity.pref.getInt("car_frame_color", 0));
	}

	@Test
	public void settingPanelOpensAndGoesBack() {
		start(true);
		click(R.id.btn_bottom_2);
		assertTrue(shown(R.id.layout_drl_setting));
		assertTrue(activity.findViewById(R.id.btn_bottom_2).isSelected());
		click(R.id.btn_drl_setting_back);
		assertFalse(shown(R.id.layout_drl_setting));
		assertFalse(activity.findViewById(R.id.btn_bottom_2).isSelected());
	}

	@Test
	public void pickColourSendsMode3() throws Exception {
		BluetoothSocket socket = connected();
		click(R.id.btn_bottom_2);
		click(R.id.btn_drl_pick_color);
		pickRed("DRL PICK COLOR SELECT");
		assertArrayEquals(packet(3, Color.RED, 1), sent(socket));
		assertEquals(Color.RED, drlColor());
		assertEquals("#FF0000", text(R.id.text_drl_color));
	}

	@Test
	public void eightColoursPreviewSendAndBack() throws Exception {
		BluetoothSocket socket = connected();
		click(R.id.btn_bottom_2);
		click(R.id.btn_drl_8_color);
		assertTrue(shown(R.id.layout_drl_8_color));
		// Choosing a colour only previews it: nothing is sent until OK, and back restores the
		// saved white.
		click(R.id.btn_color_1);
		assertEquals(Color.RED, drlColor());
		assertEquals(0, sent(socket).length);
		click(R.id.btn_drl_8_color_back);
		assertEquals(Color.WHITE, drlColor());
		assertTrue(shown(R.id.layout_drl_setting));

		click(R.id.btn_drl_8_color);
		click(R.id.btn_color_6);
		click(R.id.btn_drl_8_color_ok);
		assertArrayEquals(packet(3, Color.BLUE, 1), sent(socket));
		assertEquals(Color.BLUE, activity.pref.getInt("car_drl_color", 0));
	}

	@Test
	public void autoPlaySendsTheCheckedSubMode() throws Exception {
		BluetoothSocket socket = connected();
		click(R.id.btn_bottom_2);
		click(R.id.btn_drl_auto_play);
		RadioGroup group = activity.findViewById(R.id.rg_drl_auto_play);
		// radio2 is checked by default and gives sub-mode 3; radio0 gives sub-mode 1, as the
		// second round shows.
		assertEquals(R.id.radio2, group.getCheckedRadioButtonId());
		click(R.id.btn_drl_auto_play_ok);
		assertArrayEquals(packet(4, Color.WHITE, 3), sent(socket));

		click(R.id.btn_bottom_2);
		click(R.id.btn_drl_auto_play);
		group.check(R.id.radio0);
		click(R.id.btn_drl_auto_play_ok);
		assertArrayEquals(packet(4, Color.WHITE, 1), sent(socket));
	}

	@Test
	public void resetButtonsSendWhite() throws Exception {
		BluetoothSocket socket = connected();
		click(R.id.btn_top_rst);
		click(R.id.btn_bottom_4);
		int[] white = packet(3, Color.WHITE, 1);
		// Each of the two reset buttons sends one white frame. copyOf pads the array to 14 values,
		// and arraycopy fills positions 7 to 13 with the second copy.
		int[] both = Arrays.copyOf(white, 14);
		System.arraycopy(white, 0, both, 7, 7);
		assertArrayEquals(both, sent(socket));
	}

	@Test
	public void musicStartsThePlayer() {
		start(true);
		click(R.id.btn_bottom_3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.intent.action.MUSIC_PLAYER", intent.getAction());
		// Compared with equals, so the intent must carry FLAG_ACTIVITY_NEW_TASK and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}

	@Test
	public void colourChosenWhileNotConnectedIsSentOnConnect() throws Exception {
		start(true, device(UNIT, "DRL", BluetoothDevice.BOND_BONDED));
		click(R.id.btn_bottom_2);
		click(R.id.btn_drl_8_color);
		click(R.id.btn_color_1);
		click(R.id.btn_drl_8_color_ok);
		assertEquals(3, activity.pref.getInt("tmpSetDrlColor_Ctl", 0));
		assertEquals(Color.RED, activity.pref.getInt("tmpSetDrlColor_Color", 0));
		// The saved DRL colour stays unchanged, read here with white as the default, until the
		// pending frame is actually sent.
		assertEquals(Color.WHITE, activity.pref.getInt("car_drl_color", Color.WHITE));

		BluetoothSocket socket = pick(0);
		assertArrayEquals(packet(3, Color.RED, 1), sent(socket));
		assertFalse(activity.pref.contains("tmpSetDrlColor_Color"));
	}

	@Test
	public void linkErrorsAreToasted() throws Exception {
		BluetoothSocket socket = connected();
		// Closing the read end of the sink makes the activity's next write on this socket fail.
		shadowOf(socket).getOutputStreamSink().close();
		click(R.id.btn_bottom_4);
		idle();
		assertEquals("데이터 전송이 실패하였습니다.", ShadowToast.getTextOfLatestToast());

		// A writer that ends is a link that is gone: the read after its byte fails.
		final OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
		Thread unit = new Thread() {
			@Override
			public void run() {
				try {
					feeder.write(1);
					feeder.flush();
				} catch (IOException e) {
				}
			}
		};
		unit.start();
		unit.join();
		// The lost link is noticed on a background reader, which posts the toast. This loop polls
		// up to 200 times, 50 ms apart (about 10 s), and idles the main looper each round so the
		// posted toast can run.
		for (int i = 0; i < 200 && !"연결이 끊어졌습니다.".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("연결이 끊어졌습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void destroyStopsDiscoveryAndClosesTheSocket() throws Exception {
		start(true);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		controller.destroy();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// Destroy must unregister the found-device receiver as well as stop discovery.
		assertEquals(0, foundReceivers());

		// Discovery that ends by itself leaves one receiver per scan, and none after destroy.
		start(true);
		// Cancelling from outside stands for discovery ending on its own. The rescan started by
		// bottom button 4 must leave exactly one receiver, not one per scan.
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		click(R.id.btn_bottom_4);
		assertEquals(1, foundReceivers());
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		controller.destroy();
		assertEquals(0, foundReceivers());

		// connected() calls start, which destroys the previous screen first, so this builds a
		// third screen with a live socket.
		BluetoothSocket socket = connected();
		controller.destroy();
		// Destroying the screen must close the socket it opened.
		assertFalse(socket.isConnected());
	}
}
