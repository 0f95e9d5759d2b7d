/*
 * Builds the same eight-slot frame as SiJieCMD with the same setter logic, but each slot is an int
 * kept between 0 and 255 instead of a byte. Each channel setter adds its trim, clamps the result,
 * writes its slot and recomputes the XOR checksum in slot 6, so the frame is consistent after
 * every call. The flag helpers set and clear bits in slot 5 the same way.
 */
package com.melvevel.ihawk.referenceR;

public class SiJieCMD2 extends SiZhouCMD {
    /**
     * Ints avoid the sign extension that bytes above 127 go through, so checksum and toString work
     * on the plain values.
     */
    public int[] cmd = new int[8];
    int start = 102 & 0xff;
    int end = 153 & 0xff;

    public int sendTimes = 20; //发送次数
    public int cefei = 0; //侧飞
    public int qianjin = 0; //前进
    public int xuanzhuan = 0; //旋转
    public int youmen = 0; //油门

    public SiJieCMD2() {
        reset();
    }

    public void setAIL(int ail) {//侧飞
        // Example: with cefei = -20, an input of 10 gives -10, which is clamped to 0.
        ail += cefei;//加上微调量
        ail = ail > 255 ? 255 : ail;
        ail = ail < 0 ? 0 : ail;
        cmd[1] = ail & 0xff;
        checksum();
    }

    public void setELE(int ele) { //前后
        ele += qianjin;//加上微调量
        ele = ele > 255 ? 255 : ele;
        ele = ele < 0 ? 0 : ele;
        cmd[2] = ele & 0xff;
        checksum();
    }

    public void setTHR(int thr) { //油门
        thr += youmen;//加上微调量
        thr = thr > 255 ? 255 : thr;
        thr = thr < 0 ? 0 : thr;
        cmd[3] = thr & 0xff;
        checksum();
    }

    public void setRUDD(int rudd) { //旋转
        rudd += xuanzhuan;//加上微调量
        rudd = rudd > 255 ? 255 : rudd;
        rudd = rudd < 0 ? 0 : rudd;
        cmd[4] = rudd & 0xff;
        checksum();
    }

    public void setSign(int sign) {
        // Only the low eight bits of sign are kept, so 0x1ff is stored as 0xff.
        cmd[5] = sign & 0xff;
        checksum();
    }

    //电机
    public void setMoto(boolean b) {

        if(b){
            // True adds bit 0x04 and false adds bit 0x08; neither clears the other, and resetMoto
            // masks both away with 0xf3.
            cmd[5] |= 0x04;
        }

        else {
            cmd[5] |= 0x08;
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
            cmd[5] |= 0x01;
        }
        else{
            cmd[5] |= 0x02;
        }
        checksum();
    }

    public void resetDinggao() {
        cmd[5] &= 0xfc;//清除定高标记位
        checksum();
    }

    //急停
    public void setEmergencyStop() {
        cmd[5] |= 0x10;
        checksum();
    }

    public void resetEmergencyStop() {
        cmd[5] &= 0xef;//清除急停标记位
        checksum();
    }

    //翻滚
    public void setFangun(boolean b) {

        if(b){
            cmd[5] |= 0x20;
        } else {
            // Masking with 0xdf clears only bit 0x20 and leaves the other flags as they were.
            cmd[5] &= 0xdf;
        }
        checksum();
    }

    //无头模式，切换标记位
    public void setWutou() {

        if ((cmd[5] & 0x40) != 0) {
            cmd[5] &= 0xbf;
        } else
            cmd[5] |= 0x40;

        checksum();
    }

    void checksum() {
        // Every slot holds a value from 0 to 255, so the mask changes nothing here. For a new
        // object, 128 ^ 128 ^ 0 ^ 128 ^ 0 gives 128.
        cmd[6] = (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5]) & 0xff;
    }

    public void reset() {
        setAIL(128);
        setELE(128);
        setTHR(0);//归零
        setRUDD(128);
        // The flags are zeroed after the setters have run, so the checksum below must be
        // recomputed.
        cmd[5] = 0;
        cmd[0] = start;
        cmd[7] = end;
        checksum();
    }

    public void reset(boolean bmyreset)
    {
        // Throttle goes to 128 here rather than 0, and the flags in slot 5 are kept.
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
        // Every slot is an int from 0 to 255, so each prints as exactly two hex digits.
        return String.format("%02x %02x %02x %02x %02x %02x %02x %02x", cmd[0], cmd[1], cmd[2], cmd[3], cmd[4], cmd[5], cmd[6], cmd[7]);
    }
}
