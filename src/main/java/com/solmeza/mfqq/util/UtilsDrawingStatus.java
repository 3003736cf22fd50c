package com.solmeza.mfqq.util;

/**
 * 抽奖状态工具类
 */
public class UtilsDrawingStatus {
}
