/*
 * Packs an int into 4 bytes, most significant first; 0x01020304 gives {1, 2, 3, 4}.
 */
package unnamed;

public class IntBytes {
	/**
	 * 将一个32bit的int转化为4个byte
	 * @return	byte[4];
	 */
	public static byte[] toBytes(int i){
		 byte[] ret = new byte[4];
		 ret[3] = (byte)(i % 256);
		 ret[2] = (byte)((i >> 8) % 256);
		 ret[1] = (byte)((i >> 16) % 256);
		 ret[0] = (byte)((i >> 24) % 256);
		 return ret;
	}
 
	/**
	 * Fills raw only when it holds exactly 4 bytes and returns it. Otherwise raw is unchanged and
	 * null is returned.
	 */
	public static byte[] putInt(byte[] raw, int i){
		 if(raw.length == 4){
			 raw[3] = (byte)(i % 256);
			 raw[2] = (byte)((i >> 8) % 256);
			 raw[1] = (byte)((i >> 16) % 256);
			 raw[0] = (byte)((i >> 24) % 256);
		 }else{
			 raw = null;
		 }
		 return raw;
	}
}
