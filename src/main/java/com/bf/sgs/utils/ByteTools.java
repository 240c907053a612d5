/*
 * Packs primitives and strings into byte arrays and reads them back, always in little-endian
 * order. The insert* methods write at a given offset and return the offset just past what they
 * wrote, so calls can be chained to lay out a packet field by field. The get*FromPack readers take
 * a buffer and an offset; most catch their own exceptions and return 0, false or "" rather than
 * throwing. Strings are fixed-width GB2312 fields.
 */
package com.bf.sgs.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class ByteTools {
	/**
	 * Writes 8 bytes and returns offset+8; System.arraycopy throws if b has fewer than 8 bytes
	 * left after offset.
	 */
	public static int insertLongToPack(long l,byte[] b,int offset){
		byte[] temp = longToBytes(l);
		System.arraycopy(temp, 0, b, offset, temp.length);
		return offset+temp.length;		
	}
	/**
	 * Byte i holds bits 8i..8i+7, low byte first: 0x0102L becomes [0x02, 0x01, 0, 0, 0, 0, 0, 0].
	 */
	public static byte[] longToBytes(long l){
		byte[] bb= new byte[8];
		for(int i=0;i<bb.length;i++){
			bb[i]=(byte) (l>>>i*8);
		}
		return bb;
	}
	
	public static int insertIntToPack(int l,byte[] b,int offset){
		byte[] temp = intToBytes(l);
		System.arraycopy(temp, 0, b, offset, temp.length);
		return offset+temp.length;
	}
	/**
	 * Same little-endian layout on 4 bytes: 258 becomes [0x02, 0x01, 0x00, 0x00].
	 */
	public static byte[] intToBytes(int l){
		byte[] bb= new byte[4];
		for(int i=0;i<bb.length;i++){
			bb[i]=(byte) (l>>>i*8);
		}
		return bb;
	}
	
	public static int insertShortToPack(short l,byte[] b,int offset){
		byte[] temp = shortToBytes(l);
		System.arraycopy(temp, 0, b, offset, temp.length);
		return offset+temp.length;
	}
	public static int insertByteArray(byte[] byteArray,byte[] b,int offset){
		System.arraycopy(byteArray, 0, b, offset, byteArray.length);
		return offset+byteArray.length;
	}
	
	/**
	 * Each short occupies 2 bytes at offset+2i; three shorts written at offset 4 fill bytes 4-9
	 * and return 10.
	 */
	public static int insertShortArray(short[] l,byte[] b,int offset){
		for(int i=0;i<l.length;i++){
			byte[] temp = shortToBytes(l[i]);
			System.arraycopy(temp, 0, b, (offset+i*Short.SIZE/8), temp.length);
		}
		return offset+l.length*Short.SIZE/8;
		
	}
	
	/**
	 * 从数据包中获取short数组
	 * @param shortArray 存放结果的数组
	 * @param data 数据包
	 * @param offset 偏移量
	 * @param length 数组长度
	 * @return short数组
	 */
	public static short[] getShortArrayFromPack(short[] shortArray,byte[] data,int offset,byte length){
		// length is a byte, so at most 127 shorts are read and a negative length reads none;
		// shortArray must have room for length entries.
		byte[] temp = new byte[Short.SIZE/8];
		for(int i=0;i<length;i++){
			System.arraycopy(data, (offset+i*Short.SIZE/8), temp, 0, temp.length);
			shortArray[i]=bytesToShort(temp);
		}
		return shortArray;
	}
	
	/**
	 * The shift promotes s to an int, but the cast keeps only the low 8 bits, so -1 still yields
	 * [0xFF, 0xFF].
	 */
	public static byte[] shortToBytes(short s){
		byte[] bb= new byte[2];
		for(short i=0;i<bb.length;i++){
			bb[i]=(byte) (s>>>i*8);
		}
		return bb;
	}
	
	
	
	/**
	 * The returned offset always advances by stringLength, whatever was written, so the field is
	 * fixed-width. A shorter string writes only its own bytes and leaves the rest of the field as
	 * it was; a longer one is cut to stringLength bytes. Example: "ab" with stringLength 16 at
	 * offset 10 writes bytes 10-11 and returns 26. A null string or a stringLength of 0 or less
	 * writes nothing.
	 */
	public static int insertStringToPack(String string, int stringLength,
			byte[] b, int offset) {
		int lengthNow = offset;
		if (stringLength > 0 && string != null) {
			if (string.getBytes(Charset.forName("GB2312")).length < stringLength) {

				if (string.length() > 0) {
					try {
						System.arraycopy(string.getBytes("GB2312"), 0, b, offset,
								string.getBytes("GB2312").length);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						System.arraycopy(string.getBytes(), 0, b, offset, string.length());
					}
				}

			} else {

				try {
					System.arraycopy(string.getBytes("GB2312"), 0, b, offset, stringLength);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					System.arraycopy(string.getBytes(), 0, b, offset, stringLength);
				}

			}
		}
		return lengthNow + stringLength;
	}
	
	
	/**
	 * 从数据包中获取short整数
	 * @param data 数据包
	 * @param offset 偏移量
	 * @return short整数
	 */
	public static  short getShortFromPack(byte []data,int offset)  {
		short num = 0;
		try {
			
			// Byte offset is the low byte; an index out of range returns 0, which looks the same
			// as a stored 0.
			num = (short) ( ((data[offset+1] & 0xFF) << 8) | (data[offset] & 0xFF) );
			
		} catch (Exception e) {
			return 0;
		}
		return num;
	}
	
	
	
	public static  short bytesToShort(byte[] b) {
		short iOutcome = 0; 
		byte bLoop; 

		// Walks from b[1] down to b[0], shifting earlier bytes up, so b[0] ends as the low byte:
		// [0x34, 0x12] gives 0x1234.
		for (int i =1; i >=0; i--) 
		{ 
		bLoop = b[i]; 
		iOutcome = (short) (iOutcome<<8|(bLoop & 0xFF));
		} 

		return iOutcome; 
	}
	
	/**
	 * 从数据包中获取Integer整数
	 * @param data 数据包
	 * @param offset 偏移量
	 * @return Integer整数
	 */
	public static  int getIntFromPack(byte []data,int offset)  {
		int num = 0;
		try {
			byte[] intdata = new byte[4];
			// Throws when fewer than 4 bytes remain after offset; the catch turns that into 0.
			System.arraycopy(data, offset, intdata, 0, 4);
			num = bytesToInt(intdata);
		} catch (Exception e) {
			return 0;
		}
		return num;
	}
	
	/**
	 * 从数据包中获取boolean结果
	 * @param data 数据包
	 * @param offset 偏移量
	 * @return boolean结果
	 */
	public static  boolean getBoolFromPack(byte []data,int offset){
		boolean num = false;
		try {
			// Any nonzero byte reads as true.
			num = data[offset] != 0;
		} catch (Exception e) {
			return false;
		}
		return num;
	}

	/**
	 * Same result as getIntFromPack, but an out-of-range offset throws instead of returning 0.
	 */
	static public int readInt(byte[] array, int offset) {
		int result = (array[offset + 3] & 0xFF) << 24
				| (array[offset + 2] & 0xFF) << 16
				| (array[offset + 1] & 0xFF) << 8
				| (array[offset] & 0xFF);
		return result;
	}
	
	
	
	public static  int bytesToInt(byte[] b) {
		int iOutcome = 0; 
		byte bLoop; 

		// [0x01, 0, 0, 0] gives 1, matching intToBytes.
		for (int i =3; i >=0; i--) 
		{ 
		bLoop = b[i]; 
		iOutcome = iOutcome<<8|(bLoop & 0xFF);
		} 

		return iOutcome; 
		}
     
	/**
	 * 从数据包中获取字符串
	 * @param data 数据包
	 * @param length 字符串长度
	 * @param offset 偏移量
	 * @return 字符串
	 */
	public static  String getStringFromPack(byte []data,int length,int offset){
		String str = "";
		byte[]strdata ;
		try {
			// A negative length or a range past the end of data fails here and returns "".
			strdata = new byte[length];
			System.arraycopy(data, offset, strdata, 0, length);
		} catch (Exception e) {
			return "";
		}
		try {
			str = new String(strdata,"gb2312");
			// The field is cut at the first NUL: bytes "ab\0\0" give "ab". With no NUL the decoded
			// text is trimmed instead.
			int endInd = str.indexOf('\0');
			if(endInd == -1){
				str = str.trim();
			} else {
				str = str.substring(0, endInd);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			str = new String(strdata);
			int endInd = str.indexOf('\0');
			if(endInd != -1){
				str = str.substring(0, endInd);
			}
		}
		return str;
	}
	
	/**
	 * 获取来自数据包的长整数
	 * @param data 数据包
	 * @param offset 偏移量
	 * @return 长整数
	 */
	public static  long getLongFromPack(byte []data,int offset)  {
		long num = 0;
		try {
			byte[] intdata = new byte[8];
			// Needs 8 bytes from offset; a shorter remainder returns 0.
			System.arraycopy(data, offset, intdata, 0, 8);
			num = bytesToLong(intdata);
		} catch (Exception e) {
			return 0;
		}
		return num;
	}
	
	public static  long bytesToLong(byte[] b) {
		long iOutcome = 0; 
		byte bLoop; 

		for (int i =7; i >=0; i--) 
		{ 
		bLoop = b[i]; 
		iOutcome = iOutcome<<8|(bLoop & 0xFF);
		} 

		return iOutcome; 
	}

	
}
