/*
 * Builds an eight-byte control frame for a four-channel model. Bytes 0 and 7 are fixed start and
 * end markers, bytes 1 to 4 hold the side, fore-aft, throttle and rotation channels, byte 5 holds
 * mode flags, and byte 6 is an XOR checksum of bytes 1 to 5. Every setter writes its slot and then
 * calls checksum, so the frame stays consistent after any single call. Trim fields are added
 * inside the channel setters, so a trim must be set before the channel value it should shift.
 */
package com.melvevel.ihawk.referenceR;

public class SiJieCMD extends SiZhouCMD {
    public byte[] cmd = new byte[8];
    byte start = (byte) (102 & 0xff);
    byte end = (byte) (153 & 0xff);

    public int sendTimes = 20; //发送次数
    public int cefei = 0; //侧飞
    public int qianjin = 0; //前进
    public int xuanzhuan = 0; //旋转
    public int youmen = 0; //油门

    public SiJieCMD() {
        reset();
    }

    public void setAIL(int ail) {//侧飞
        // Trim is added before clamping: with cefei = 10, an input of 250 becomes 260 and is
        // stored as 255.
        ail += cefei;//加上微调量
        ail = ail > 255 ? 255 : ail;
        ail = ail < 0 ? 0 : ail;
        // Values from 128 to 255 are stored as negative Java bytes; toString still prints two hex
        // digits, because %x formats a negative Byte as unsigned.
        cmd[1] = (byte) (ail & 0xff);
        checksum();
    }

    public void setELE(int ele) { //前后
        ele += qianjin;//加上微调量
        ele = ele > 255 ? 255 : ele;
        ele = ele < 0 ? 0 : ele;
        cmd[2] = (byte) (ele & 0xff);
        checksum();
    }

    public void setTHR(int thr) { //油门
        thr += youmen;//加上微调量
        thr = thr > 255 ? 255 : thr;
        thr = thr < 0 ? 0 : thr;
        cmd[3] = (byte) (thr & 0xff);
        checksum();
    }

    public void setRUDD(int rudd) { //旋转
        rudd += xuanzhuan;//加上微调量
        rudd = rudd > 255 ? 255 : rudd;
        rudd = rudd < 0 ? 0 : rudd;
        cmd[4] = (byte) (rudd & 0xff);
        checksum();
    }

    public void setSign(int sign) {
        cmd[5] = (byte) (sign & 0xff);
        checksum();
    }

    //电机
    public void setMoto(boolean b) {

        if(b){
            // True adds bit 0x04 and false adds bit 0x08, and neither branch clears the other bit;
            // resetMoto clears both.
            cmd[5] |= (byte) 0x04;
        }

        else {
            cmd[5] |= (byte) 0x08;
        }

        checksum();
    }

    public void resetMoto() {
        cmd[5] &= 0xf3;//清除电机标记位
        checksum();
    }

    //定高
    public void setDinggao(boolean b) {

        if(b){
            // Bits 0x01 and 0x02 are only ever added here; resetDinggao clears them together.
            cmd[5] |= (byte) 0x01;
        }
        else{
            cmd[5] |= (byte) 0x02;
        }
        checksum();
    }

    public void resetDinggao() {
        cmd[5] &= 0xfc;//清除定高标记位
        checksum();
    }

    //急停
    public void setEmergencyStop() {
        cmd[5] |= (byte) 0x10;
        checksum();
    }

    public void resetEmergencyStop() {
        cmd[5] &= 0xef;//清除急停标记位
        checksum();
    }

    //翻滚
    public void setFangun(boolean b) {

        if(b){
            cmd[5] |= (byte) 0x20;
        } else {
            cmd[5] &= (byte) 0xdf;
        }
        checksum();
    }

    //无头模式，切换标记位
    public void setWutou() {

        // Toggles bit 0x40, so two calls leave the flag as it was.
        if ((cmd[5] & (byte) 0x40) != 0) {
            cmd[5] &= (byte) 0xbf;
        } else
            cmd[5] |= (byte) 0x40;

        checksum();
    }

    void checksum() {
        // The bytes are sign-extended before the XOR, but the mask keeps only the low eight bits,
        // and these equal the XOR of the raw bytes.
        cmd[6] = (byte) ((cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5]) & 0xff);
    }

    public void reset() {
        setAIL(128);
        setELE(128);
        setTHR(0);//归零
        setRUDD(128);
        // The setters above already refreshed the checksum, but the flags are cleared after them,
        // so the final checksum call is needed. A new object, with every trim still zero, prints
        // 66 80 80 00 80 00 80 99.
        cmd[5] = 0;
        cmd[0] = start;
        cmd[7] = end;
        checksum();
    }

    public void reset(boolean bmyreset)
    {
        // True centres all four channels, including throttle, at 128 and keeps the flags in
        // cmd[5]; false falls back to the full reset.
        if (bmyreset) {
            setAIL(128);
            setELE(128);
            setTHR(128);
            setRUDD(128);
            cmd[0] = start;
            cmd[7] = end;
            checksum();
        } else
            reset();
    }

    /**
     * Recentres the three non-throttle channels, with their trims applied, and leaves throttle and
     * flags unchanged.
     */
    public void resetWeitiao() {
        setAIL(128);
        setELE(128);
        setRUDD(128);
        cmd[0] = start;
        cmd[7] = end;
        checksum();
    }

    @Override
    public String toString() {
        return String.format("%02x %02x %02x %02x %02x %02x %02x %02x", cmd[0], cmd[1], cmd[2], cmd[3], cmd[4], cmd[5], cmd[6], cmd[7]);
    }
}
