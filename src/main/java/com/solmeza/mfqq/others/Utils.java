/*
 * Shared constants: a fixed table of five weights and the string names of the coordinate system
 * formats.
 */
package com.solmeza.mfqq.others;

public class Utils {
	
	
	public static float EARTH_WEIGHT[] = { 0.10f, 0.20f, 0.40f, 0.60f, 0.80f };
	
	 /**
     * 坐标系格式
     */
    public static final String CoorType_BD09MC = "bd09";
    public static final String CoorType_BD09LL = "bd09ll";
    public static final String CoorType_GCJ02 = "gcj02";
}
