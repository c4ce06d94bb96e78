// Plain stand-in for the Tencent GDT ad SDK: loads no ad, reports no-ad through the listener.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
