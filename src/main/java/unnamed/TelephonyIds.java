/*
 * Returns the device and subscriber identifiers from the telephony service, or a freshly generated
 * random identifier when they are unavailable.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.util.Random;

public class TelephonyIds {

	/**
	 * generate an identifier from the current time, the nano time
	 * and two random ints (16 bytes in total), encoded as a string
	 */
	public static final String generateId(){
		// Both time values are truncated to int and then packed big-endian by IntBytes, like the
		// two random ints.
		int t1 = (int)(System.currentTimeMillis()/1000);
		int t2 = (int)System.nanoTime();
		int r1 = new Random().nextInt();
		int r2 = new Random().nextInt();
		
		byte[] b1 = IntBytes.toBytes(t1);
		byte[] b2 = IntBytes.toBytes(t2);
		byte[] b3 = IntBytes.toBytes(r1);
		byte[] b4 = IntBytes.toBytes(r2);
		
		byte[] seeds = new byte[16];
		
		System.arraycopy(b1, 0, seeds, 0, 4);
		System.arraycopy(b2, 0, seeds, 4, 4);
		System.arraycopy(b3, 0, seeds, 8, 4);
		System.arraycopy(b4, 0, seeds, 12, 4);
		
		// 16 bytes encode to 24 Base64 characters, the last two being '=' padding; NO_WRAP keeps
		// the result on one line.
		return Base64.encodeToString(seeds, Base64.NO_WRAP);
	}
	
	public static String getDeviceId(Context context){
		String imei = null;
		if (context != null) {
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
				if(tm != null){
					imei = tm.getDeviceId();
				}
			} catch (Exception e) {
				imei = null;
			}
		}
		// Falls back to generateId when the ID is null or empty, the context is null, or the
		// service throws. generateId gives a new value on every call, so the fallback is not
		// stable across calls.
		if(StringUtils.isEmpty(imei))
			imei = TelephonyIds.generateId();
		return imei;
	}
	
	public static String getSubscriberId(Context context){
		String imsi = null;
		if (context != null) {
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
				if(tm != null){
					imsi = tm.getSubscriberId();
				}
			} catch (Exception e) {
				imsi = null;
			}
		}
		// Uses the same fallback as getDeviceId.
		if(StringUtils.isEmpty(imsi))
			imsi = TelephonyIds.generateId();
		return imsi;
	}
	
}
