/*
 * Maps a direction angle in degrees to one of four flight command strings, and holds the other
 * helicopter command constants. The static table pairs each 90-degree range with a command. getCMD
 * first scans the table for a half-open match, and if none is found it tries the range that wraps
 * past 360. The ranges do not overlap, so HashMap's unordered iteration does not change the
 * result.
 */
package com.melvevel.ihawk.referenceR;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 直升机模型使用的操控指令
 * 
 * 
 */
public class HelicopterCMD implements BaseCMD {

    /**
     * Keys are (start, end) pairs in degrees; the static block below fills the table once, when
     * the class loads.
     */
    public static Map<Pair<Float, Float>, String> actCMD = new HashMap<Pair<Float, Float>, String>();

    static {
        actCMD.put(new Pair<Float, Float>(45f, 135f), HelicopterCMD.CMD_FLY_F);
        actCMD.put(new Pair<Float, Float>(135f, 225f), HelicopterCMD.CMD_FLY_R);
        actCMD.put(new Pair<Float, Float>(225f, 315f), HelicopterCMD.CMD_FLY_B);
        // This range is stored backwards, with start above end, so the first loop in getCMD can
        // never match it; only the fallback loop can.
        actCMD.put(new Pair<Float, Float>(315f, 45f), HelicopterCMD.CMD_FLY_L);
    }

    /**
     * 按角度所在区间返回对应的飞行指令
     * 
     * @param angle
     *            角度
     * @return 对应指令，无匹配时为空字符串
     */
    public static String getCMD(Float angle) {
        String result = "";
        Set<Pair<Float, Float>> keys = actCMD.keySet();

        for (Pair<Float, Float> obj : keys) {
            // Example: 90 falls in [45, 135) and returns "f:9000". The end is exclusive, so 135
            // returns the right-flight command, not forward.
            if (angle >= obj.first && angle < obj.second) {
                result = actCMD.get(obj);
                break;
            }
        }

        // The fallback checks only the range that wraps past 360 (first > second): from first up
        // to 360, or from 0 up to second.
        if (result.equals("")) {
            for (Pair<Float, Float> key : keys) {
                // Example: 350 matches no half-open range, then passes 350 >= 315 here and returns
                // "l:1000". An angle of 400, or any negative angle, matches nothing, and the
                // method returns the empty string.
                if (key.first > key.second && (angle >= key.first && angle <= 360 || angle >= 0 && angle <= key.second)) {
                    result = actCMD.get(key);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Separates the command letter from its value, as in "f:9000".
     */
    public static final String CMD_SPLIT_FLAG = ":";

    // 前进：f:9000
    public static final String CMD_FLY_F = "f:9000";
    // 后退：b:9000
    public static final String CMD_FLY_B = "b:9000";
    // 左飞：l:1000
    public static final String CMD_FLY_L = "l:1000";
    // 右飞：r:1000
    public static final String CMD_FLY_R = "r:1000";
    // 前进：f
    public static final String CMD_FRONT = "f";
    // 后退：b
    public static final String CMD_BACK = "b";
    // 垂直飞行：v
    public static final String CMD_VPADDLE = "v";
    // 向上：+
    public static final String CMD_VPADDLE_ADD = "+";
    // 向下：-
    public static final String CMD_VPADDLE_SUB = "-";
    // 陀螺仪：g
    public static final String CMD_GYROSCOPE = "g";
    // 打开陀螺仪：g:1000
    public static final String CMD_GYRO_ENABLE = "g:1000";
    // 关闭陀螺仪：g:0000
    public static final String CMD_GYRO_DISABLE = "g:0000";
    // 停止：st0000
    public static final String CMD_STOP = "st0000";
    // 水平调节中心：TM0101
    public static final String CMD_TRIM_M = "TM0101";
    // 水平调节反中心：TR0101
    public static final String CMD_TRIM_R = "TR0101";
    // 水平正中心：TL0101
    public static final String CMD_TRIM_L = "TL0101";
    // 校正模式：TX
    public static final String CMD_TRIM_X = "TX";
    public static final String CMD_TPADDLE= "";
    // 关机：sh0000
    public static final String CMD_SHUTDOWN = "sh0000";
}
