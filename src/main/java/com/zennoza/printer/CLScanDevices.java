/*
 * Activity that lets the user pick a bonded Bluetooth printer and returns its name as the
 * SELECTED_DEVICE extra with RESULT_OK. onCreate builds the whole layout in code, checks the
 * adapter state (asking the user to enable Bluetooth if it is off) and registers a receiver for
 * discovery events. The scan button starts discovery, and the receiver fills the list with bonded
 * devices of imaging or uncategorized major class. foundDeviceList and btArrayAdapter are filled
 * and cleared together, so a list position indexes the matching device.
 */
package com.zennoza.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CLScanDevices extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Extra key under which the chosen device's name is returned to the caller.
	 */
	public static final String SELECTED_DEVICE = "selDevice";

	/**
	 * Request code for the enable-Bluetooth prompt, checked in onActivityResult.
	 */
	private final byte REQ_CODE = 1;
	/**
	 * View ids set on the scan button and the status text, so CheckBlueToothState and the receiver
	 * can find them with findViewById.
	 */
	private final byte BTN_SCAN = 10;
	private final byte TXT_STATUS = 11;

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Devices shown in the list, in display order, kept index-aligned with btArrayAdapter.
	 */
	ArrayList<BluetoothDevice> foundDeviceList;
	ArrayAdapter<String> btArrayAdapter;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layMain = new LinearLayout(this);
		layMain.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layTxtParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView stateBluetooth = new TextView(this);
		stateBluetooth.setId(TXT_STATUS);
		stateBluetooth.setLayoutParams(layTxtParam);
		stateBluetooth.setText("");
		layMain.addView(stateBluetooth);

		LinearLayout.LayoutParams layBtnParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Button btnScanDevice = new Button(this);
		btnScanDevice.setId(BTN_SCAN);
		btnScanDevice.setLayoutParams(layBtnParam);
		btnScanDevice.setText("Scan paired devices");
		// Stays disabled until CheckBlueToothState sees the adapter enabled.
		btnScanDevice.setEnabled(false);
		btnScanDevice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Discovery results arrive later through BluetoothReceiver, not here.
				bluetoothAdapter.startDiscovery();
			}
		});
		layMain.addView(btnScanDevice);

		Button btnPairNew = new Button(this);
		btnPairNew.setLayoutParams(layBtnParam);
		btnPairNew.setText("Pair new device");
		btnPairNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent bluetoothIntent = new Intent(
						Intent.ACTION_MAIN, null);
				bluetoothIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Opens the system Bluetooth settings screen by explicit component so the user can
				// pair a new printer; FLAG_ACTIVITY_NEW_TASK runs it in its own task.
				ComponentName cn = new ComponentName("com.android.settings",
						"com.android.settings.bluetooth.BluetoothSettings");
				bluetoothIntent.setComponent(cn);
				bluetoothIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(bluetoothIntent);
			}
		});
		layMain.addView(btnPairNew);
		
		TextView txtPairListHeader = new TextView(this);
		txtPairListHeader.setLayoutParams(layTxtParam);
		txtPairListHeader.setText("Available paired devices");
		layMain.addView(txtPairListHeader);
		
		// Weight 1 lets the list take the space left below the wrap-content rows.
		LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		listView = new ListView(this);
		listView.setOnItemClickListener(this);
		listView.setLayoutParams(listParam);
		btArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
		listView.setAdapter(btArrayAdapter);
		
		layMain.addView(listView);
		setContentView(layMain);

		// Check for the Bluetooth support and then act accordingly using
		// Bluetoothadapter class object.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		foundDeviceList = new ArrayList<BluetoothDevice>();
		// To check initial state of bluetooth.
		CheckBlueToothState();

		// To define actions for the broadcast to listen.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(BluetoothReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate; the receiver field is final, so the same
		// instance is unregistered.
		unregisterReceiver(BluetoothReceiver);
	}

	/**
	 * Sets the status text and scan button from the adapter state. When Bluetooth is off it asks
	 * the user to enable it, and onActivityResult calls back here after the user accepts.
	 */
	private void CheckBlueToothState() {
		TextView stateBluetooth = (TextView) findViewById(TXT_STATUS);
		Button btnScanDevice = (Button) findViewById(BTN_SCAN);

		if (bluetoothAdapter == null) {
			stateBluetooth.setText("Bluetooth NOT support");
		} else {
			if (bluetoothAdapter.isEnabled()) {
				stateBluetooth.setText("Bluetooth is Enabled.");
				btnScanDevice.setEnabled(true);
			} else {
				stateBluetooth.setText("Bluetooth is NOT Enabled!");
				btnScanDevice.setEnabled(false);

				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQ_CODE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an accepted enable request rechecks the state; after a refusal the scan button
		// stays disabled.
		if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
			CheckBlueToothState();
		}
	}

	/**
	 * Handles the three discovery actions registered in onCreate; any other action leaves the
	 * screen unchanged.
	 */
	private final BroadcastReceiver BluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TextView stateBluetooth = (TextView) findViewById(TXT_STATUS);
			Button btnScanDevice = (Button) findViewById(BTN_SCAN);

			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// Start of device discovery.
				btnScanDevice.setEnabled(false);

				stateBluetooth.setText("Scanning...");

				// Clearing both collections together keeps their positions aligned for
				// onItemClick.
				btArrayAdapter.clear();
				foundDeviceList.clear();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Store the name of the devices into string arraylist.
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Lists only devices of imaging or uncategorized major class that are already
				// bonded, so an unpaired printer must first be paired through the pair button.
				if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING
						||device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) {
					if ((device.getBondState() == BluetoothDevice.BOND_BONDED)) {

						// The row label is the name, a line break, then "Paired"; the device
						// enters foundDeviceList at the same index.
						btArrayAdapter.add(device.getName() + "\n" + "Paired");
						btArrayAdapter.notifyDataSetChanged();
					
						foundDeviceList.add(device);
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// Stop of device discovery
				btnScanDevice.setEnabled(true);

				stateBluetooth.setText("Scanning finished");
			}
		}
		
	};

	/**
	 * Maps the tapped row to foundDeviceList by position, puts the device name on the launching
	 * intent, sets RESULT_OK, stops any discovery still running and finishes.
	 */
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		if (position <= foundDeviceList.size()) {
			BluetoothDevice device = foundDeviceList.get(position);
			Intent intent = getIntent();

			intent.putExtra(SELECTED_DEVICE, device.getName());
			setResult(RESULT_OK, intent);
			
			if(bluetoothAdapter.isDiscovering())
			{
				// Stops a scan still in progress so it does not keep running after the activity
				// finishes.
				bluetoothAdapter.cancelDiscovery();
			}
			finish();
		}
	}
}
