/*
 * Runs one Bluetooth LE scan per service instance. The first start command creates the scanner and
 * callback, later ones reuse them, and onDestroy stops the scan and then the worker. Each scan
 * result is parsed on the callback thread. A valid iBeacon's UUID, major and minor go as strings
 * to a single worker thread, which queries the beacon message provider, posts a notification for
 * each message inside its time window and writes has_seen back through the update uri.
 */
package me.welretor.ibeacon;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welretor.ahpannualinternational1.R;
import me.welretor.db.contract.BeaconMessageUris;
import me.welretor.util.AppLog;
import me.welretor.util.NotificationHelper;

/**
 * Scans for iBeacons with Bluetooth LE while it runs. When a beacon is seen, the unseen messages
 * stored for it (and current, when they have a time window) are shown as notifications and
 * marked seen. Stops itself when the device has no enabled Bluetooth adapter.
 */
public class BeaconService extends Service {
	private static final String TAG = "BeaconService";
	/**
	 * Company identifier whose manufacturer-specific data carries the iBeacon frame parsed in
	 * onBeaconSeen.
	 */
	private static final int APPLE_COMPANY_ID = 0x004C;
	private static final String CHANNEL_ID = "beacon_messages";
	/** beacon_messages/update_beacons: updates beacon message rows. */
	private static final Uri UPDATE_URI = BeaconMessageUris.CONTENT_URI.buildUpon().appendPath("update_beacons").build();
	/**
	 * Order matters: showMessages reads these by index, 0 id, 1 title, 2 text, 3 start time, 4 end
	 * time.
	 */
	private static final String[] PROJECTION = { "beacon_message_id", "message_title", "message_text", "start_time", "end_time" };

	/**
	 * One thread, so provider queries and updates run off the scan callback thread, one beacon at
	 * a time, in the order they were seen.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private BluetoothLeScanner scanner;
	private ScanCallback scanCallback;

	public static void start(Context context) {
		context.startService(new Intent(context, BeaconService.class));
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, BeaconService.class));
	}

	@Override
	@SuppressLint("MissingPermission")
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start command while scanning keeps the running scan instead of starting a
		// second one with a new callback.
		if (scanner != null) {
			return START_STICKY;
		}
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		// START_NOT_STICKY so the system does not recreate a service that has just stopped itself
		// for lack of Bluetooth.
		if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
			AppLog.w(TAG, "Bluetooth LE is not available; beacon scanning stops");
			stopSelf();
			return START_NOT_STICKY;
		}
		scanner = adapter.getBluetoothLeScanner();
		scanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				onBeaconSeen(result);
			}
		};
		scanner.startScan(scanCallback);
		return START_STICKY;
	}

	@Override
	@SuppressLint("MissingPermission")
	public void onDestroy() {
		// The scanner is still null when the start command bailed out, so there is no scan to
		// stop.
		if (scanner != null) {
			scanner.stopScan(scanCallback);
			scanner = null;
		}
		// The scan is stopped first, so new results are not handed to a worker that no longer
		// accepts tasks. Already queued lookups still run.
		worker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * An iBeacon advertises Apple manufacturer data 0x02 0x15, then a 16 byte proximity UUID,
	 * a two byte major and a two byte minor.
	 */
	private void onBeaconSeen(ScanResult result) {
		ScanRecord record = result.getScanRecord();
		byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
		// 22 bytes is 2 prefix bytes, 16 UUID bytes, 2 major bytes and 2 minor bytes. Shorter data
		// or another prefix is not treated as an iBeacon.
		if (data == null || data.length < 22 || data[0] != 0x02 || data[1] != 0x15) {
			return;
		}
		// Views the 20 bytes after the prefix. ByteBuffer reads big-endian by default, so the two
		// longs are the UUID's high and low halves in advertised order.
		ByteBuffer buffer = ByteBuffer.wrap(data, 2, 20);
		final String uuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
		// Masking reads the short as unsigned: bytes 0xFF 0xFE give -2 as a short and "65534"
		// after the mask.
		final String major = String.valueOf(buffer.getShort() & 0xFFFF);
		final String minor = String.valueOf(buffer.getShort() & 0xFFFF);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				showMessages(uuid, major, minor);
			}
		});
	}

	void showMessages(String uuid, String major, String minor) {
		Uri uri = BeaconMessageUris.CONTENT_URI.buildUpon()
				.appendQueryParameter("beaconMessageUUId", uuid)
				.appendQueryParameter("beaconMessageMajorId", major)
				.appendQueryParameter("beaconMessageMinorId", minor)
				.build();
		Cursor cursor = getContentResolver().query(uri, PROJECTION, null, null, null);
		if (cursor == null) {
			return;
		}
		long now = System.currentTimeMillis();
		try {
			while (cursor.moveToNext()) {
				// A null start counts as already started, and a null end as never ending. The end
				// test is strict, so a message still shows at exactly its end time.
				boolean started = cursor.isNull(3) || cursor.getLong(3) <= now;
				boolean ended = !cursor.isNull(4) && cursor.getLong(4) < now;
				if (!started || ended) {
					continue;
				}
				String messageId = cursor.getString(0);
				// The notification id comes from the message id's hash, so showing the same
				// message again replaces its notification rather than adding another.
				NotificationHelper.notify(this, CHANNEL_ID, R.string.beacon_channel_name, messageId.hashCode(),
						cursor.getString(1), cursor.getString(2), null);
				ContentValues seen = new ContentValues();
				seen.put("has_seen", 1);
				getContentResolver().update(UPDATE_URI, seen, "beacon_message_id = ?", new String[]{ messageId });
			}
		} finally {
			// The finally block closes the cursor even when notifying or updating throws.
			cursor.close();
		}
	}
}
