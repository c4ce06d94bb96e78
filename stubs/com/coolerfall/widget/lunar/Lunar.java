/*
 * Replacement for the unavailable com.coolerfall.widget.lunar library: the Chinese calendar
 * computation, and the lunar-info type returned by MonthDay.getLunar(), written from the
 * app's callers.
 * Lunar months come from the public 1900-2100 lunar year table; solar terms are computed from
 * the Sun's apparent longitude (truncated VSOP87), in Beijing time; the 干支 year and the zodiac
 * change at the Spring Festival, the 干支 month at the 节 solar terms.
 */
package com.coolerfall.widget.lunar;

import java.util.HashMap;
import java.util.Map;

public final class Lunar {

    /**
     * One word per lunar year 1900-2100: bits 15..4 tell whether months 1..12 have 30 days, bits
     * 3..0 give the leap month (0 for none) and bit 16 whether the leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ANIMAL = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    private static final String[] MONTH = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TEN = {"初", "十", "廿", "三"};
    private static final String[] DIGIT = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /** Term k is reached when the Sun's apparent longitude is 285 + 15k degrees. */
    static final String[] TERM = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
            "立冬", "小雪", "大雪", "冬至"};
    private static final String[] PENG_ZU_GAN = {"甲不开仓财物耗散", "乙不栽植千株不长", "丙不修灶必见灾殃",
            "丁不剃头头必生疮", "戊不受田田主不祥", "己不破券二比并亡", "庚不经络织机虚张", "辛不合酱主人不尝",
            "壬不泱水更难提防", "癸不词讼理弱敌强"};
    private static final String[] PENG_ZU_ZHI = {"子不问卜自惹祸殃", "丑不冠带主不还乡", "寅不祭祀神鬼不尝",
            "卯不穿井水泉不香", "辰不哭泣必主重丧", "巳不远行财物伏藏", "午不苫盖屋主更张", "未不服药毒气入肠",
            "申不安床鬼祟入房", "酉不会客醉坐颠狂", "戌不吃犬作怪上床", "亥不嫁娶不利新郎"};
    /** 煞 direction of the day branch: 申子辰 south, 巳酉丑 east, 寅午戌 north, 亥卯未 west. */
    private static final String[] SHA = {"南", "东", "北", "西"};
    /** The 28 lunar mansions from 角; each repeats every 28 days in step with the weekdays. */
    private static final String[] XIU = {"角木蛟", "亢金龙", "氐土貉", "房日兔", "心月狐", "尾火虎", "箕水豹",
            "斗木獬", "牛金牛", "女土蝠", "虚日鼠", "危月燕", "室火猪", "壁水貐", "奎木狼", "娄金狗", "胃土雉",
            "昴日鸡", "毕月乌", "觜火猴", "参水猿", "井木犴", "鬼金羊", "柳土獐", "星日马", "张月鹿", "翼火蛇",
            "轸水蚓"};
    /** 纳音 of each pair of the sixty 干支, from 甲子乙丑. */
    private static final String[] NA_YIN = {"海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水",
            "城头土", "白蜡金", "杨柳木", "泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "沙中金", "山下火",
            "平地木", "壁上土", "金箔金", "覆灯火", "天河水", "大驿土", "钗钏金", "桑柘木", "大溪水", "沙中土",
            "天上火", "石榴木", "大海水"};
    /** 日胎神 position of each of the sixty 干支, from 甲子. */
    private static final String[] TAI_SHEN = {
            "占门碓外东南", "碓磨厕外东南", "厨灶炉外正南", "仓库门外正南", "房床栖外正南", "占门床外正南",
            "占碓磨外正南", "厨灶厕外西南", "仓库炉外西南", "房床门外西南", "门鸡栖外西南", "碓磨床外西南",
            "厨灶碓外西南", "仓库厕外西南", "房床炉外正西", "占大门外正西", "碓磨栖外正西", "厨灶床外正西",
            "仓库碓外西北", "房床厕外西北", "占门炉外西北", "碓磨门外西北", "厨灶栖外西北", "仓库床外西北",
            "房床碓外正北", "占门厕外正北", "碓磨炉外正北", "厨灶门外正北", "仓库栖外正北", "占房床房内北",
            "占门碓房内北", "碓磨厕房内北", "厨灶炉房内北", "仓库门房内北", "房床栖房内中", "占门床房内中",
            "占碓磨房内南", "厨灶厕房内南", "仓库炉房内南", "房床门房内西", "门鸡栖房内东", "碓磨床房内东",
            "厨灶碓房内东", "仓库厕房内东", "房床炉房内东", "占大门外东北", "碓磨栖外东北", "厨灶床外东北",
            "仓库碓外东北", "房床厕外东北", "占门炉外东北", "碓磨门外正东", "厨灶栖外正东", "仓库床外正东",
            "房床碓外正东", "占门厕外正东", "碓磨炉外东南", "厨灶门外东南", "仓库栖外东南", "占房床外东南"};

    /** Epoch day of 1900-01-31, lunar 1900 正月初一. */
    private static final int BASE = epochDay(1900, 1, 31);
    /** Epoch day of 2000-01-01, a 戊午 (54) day. */
    private static final int DAY_2000 = epochDay(2000, 1, 1);

    private static final Map<Integer, int[]> TERM_DAYS = new HashMap<>();

    final int epochDay;
    /** Lunar year, month 1-12 and day 1-30. */
    final int year;
    final int month;
    final int day;
    final boolean leap;
    /** Index into TERM of the solar term on this day, or -1. */
    final int term;
    private final int dayGanZhi;
    private final int monthGanZhi;

    Lunar(int solarYear, int solarMonth, int solarDay) {
        epochDay = epochDay(solarYear, solarMonth, solarDay);
        int offset = epochDay - BASE;
        int y = 1900;
        int m = 1;
        boolean isLeap = false;
        if (offset < -30) {
            // 1899 冬月 (29 days from 1899-12-03) is before the table.
            y = 1899;
            m = 11;
            offset = Math.max(0, offset + 59);
        } else if (offset < 0) {
            // 1899 腊月 (30 days from 1900-01-01).
            y = 1899;
            m = 12;
            offset += 30;
        } else {
            while (y < 2100 && offset >= yearDays(y)) {
                offset -= yearDays(y);
                y++;
            }
            int leapMonth = leapMonth(y);
            while (true) {
                int length = isLeap ? leapDays(y) : monthDays(y, m);
                if (offset < length || (m == 12 && (isLeap || leapMonth != 12))) {
                    break;
                }
                offset -= length;
                if (!isLeap && m == leapMonth) {
                    isLeap = true;
                } else {
                    isLeap = false;
                    m++;
                }
            }
        }
        year = y;
        month = m;
        // Past the end of the table (after 2101-01-28) the day is only kept in range.
        day = Math.min(offset + 1, 30);
        leap = isLeap;

        int[] terms = termDays(solarYear);
        int found = -1;
        int jie = 0;
        for (int k = 0; k < 24; k++) {
            if (terms[k] == epochDay) {
                found = k;
            }
            if (k % 2 == 0 && terms[k] <= epochDay) {
                jie++;
            }
        }
        term = found;
        dayGanZhi = Math.floorMod(54 + epochDay - DAY_2000, 60);
        // The 节 month that began at 1900's 小寒 was 丁丑 (13).
        monthGanZhi = Math.floorMod(13 + (solarYear - 1900) * 12 + jie - 1, 60);
    }

    private static int leapMonth(int y) {
        return LUNAR_INFO[y - 1900] & 0xf;
    }

    private static int leapDays(int y) {
        if (leapMonth(y) == 0) {
            return 0;
        }
        return (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int y, int m) {
        return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int yearDays(int y) {
        int sum = 348;
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((LUNAR_INFO[y - 1900] & bit) != 0) {
                sum++;
            }
        }
        return sum + leapDays(y);
    }

    /** Days since 1970-01-01 of a proleptic Gregorian date; month is 1-12. */
    static int epochDay(int y, int m, int d) {
        y -= m <= 2 ? 1 : 0;
        int era = Math.floorDiv(y, 400);
        int yoe = y - era * 400;
        int doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
        int doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468;
    }

    /** Epoch days (Beijing date) of the 24 solar terms of a year, from 小寒 to 冬至. */
    private static synchronized int[] termDays(int y) {
        int[] days = TERM_DAYS.get(y);
        if (days == null) {
            days = new int[24];
            double deltaT = deltaT(y) / 86400.0;
            for (int k = 0; k < 24; k++) {
                double target = 285 + 15 * k;
                double jd = epochDay(y, 1, 6) + 2440587.5 + 15.2184 * k;
                for (int i = 0; i < 5; i++) {
                    double diff = target - sunLongitude(jd + deltaT);
                    diff -= 360 * Math.floor((diff + 180) / 360);
                    jd += diff * 365.2422 / 360;
                }
                days[k] = (int) Math.floor(jd - 2440587.5 + 8 / 24.0);
            }
            TERM_DAYS.put(y, days);
        }
        return days;
    }

    /** TT - UT in seconds (Espenak-Meeus approximations). */
    private static double deltaT(int y) {
        double t;
        if (y < 1920) {
            t = y - 1900;
            return -2.79 + 1.494119 * t - 0.0598939 * t * t + 0.0061966 * t * t * t - 0.000197 * t * t * t * t;
        } else if (y < 1941) {
            t = y - 1920;
            return 21.20 + 0.84493 * t - 0.076100 * t * t + 0.0020936 * t * t * t;
        } else if (y < 1961) {
            t = y - 1950;
            return 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547;
        } else if (y < 1986) {
            t = y - 1975;
            return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
        } else if (y < 2005) {
            t = y - 2000;
            return 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * t * t * t + 0.000651814 * t * t * t * t;
        } else if (y < 2050) {
            t = y - 2000;
            return 62.92 + 0.32217 * t + 0.005589 * t * t;
        }
        t = (y - 1820) / 100.0;
        return -20 + 32 * t * t - 0.5628 * (2150 - y);
    }

    /** Leading terms of VSOP87 for the Earth's heliocentric longitude: amplitude (1e-8 rad), phase, frequency. */
    private static final double[][] L0 = {
            {175347046, 0, 0}, {3341656, 4.6692568, 6283.0758500}, {34894, 4.62610, 12566.15170},
            {3497, 2.7441, 5753.3849}, {3418, 2.8289, 3.5231}, {3136, 3.6277, 77713.7715},
            {2676, 4.4181, 7860.4194}, {2343, 6.1352, 3930.2097}, {1324, 0.7425, 11506.7698},
            {1273, 2.0371, 529.6910}, {1199, 1.1096, 1577.3435}, {990, 5.233, 5884.927},
            {902, 2.045, 26.298}, {857, 3.508, 398.149}, {780, 1.179, 5223.694}, {753, 2.533, 5507.553},
            {505, 4.583, 18849.228}, {492, 4.205, 775.523}, {357, 2.920, 0.067}, {317, 5.849, 11790.629},
            {284, 1.899, 796.298}, {271, 0.315, 10977.079}, {243, 0.345, 5486.778}, {206, 4.806, 2544.314},
            {205, 1.869, 5573.143}, {202, 2.458, 6069.777}, {156, 0.833, 213.299}, {132, 3.411, 2942.463},
            {126, 1.083, 20.775}, {115, 0.645, 0.980}, {103, 0.636, 4694.003}, {102, 0.976, 15720.839},
            {102, 4.267, 7.114}, {99, 6.21, 2146.17}, {98, 0.68, 155.42}, {86, 5.98, 161000.69},
            {85, 1.30, 6275.96}, {85, 3.67, 71430.70}, {80, 1.81, 17260.15}};
    private static final double[][] L1 = {
            {628331966747.0, 0, 0}, {206059, 2.678235, 6283.075850}, {4303, 2.6351, 12566.1517},
            {425, 1.590, 3.523}, {119, 5.796, 26.298}, {109, 2.966, 1577.344}, {93, 2.59, 18849.23},
            {72, 1.14, 529.69}, {68, 1.87, 398.15}, {67, 4.41, 5507.55}, {59, 2.89, 5223.69},
            {56, 2.17, 155.42}};
    private static final double[][] L2 = {
            {52919, 0, 0}, {8720, 1.0721, 6283.0758}, {309, 0.867, 12566.152}};
    private static final double[][] L3 = {{289, 5.844, 6283.076}, {35, 0, 0}};

    private static double series(double[][] terms, double tau) {
        double sum = 0;
        for (double[] term : terms) {
            sum += term[0] * Math.cos(term[1] + term[2] * tau);
        }
        return sum;
    }

    /** Apparent geocentric longitude of the Sun in degrees at a Julian Ephemeris Day. */
    private static double sunLongitude(double jde) {
        double tau = (jde - 2451545.0) / 365250;
        double l = (series(L0, tau) + tau * (series(L1, tau) + tau * (series(L2, tau)
                + tau * series(L3, tau)))) / 1e8;
        double t = tau * 10;
        double omega = Math.toRadians(125.04452 - 1934.136261 * t);
        double sunMean = Math.toRadians(280.4665 + 36000.7698 * t);
        // Nutation in longitude, FK5 correction and aberration, in arcseconds.
        double seconds = -17.20 * Math.sin(omega) - 1.32 * Math.sin(2 * sunMean) - 0.09033 - 20.4898;
        return Math.toDegrees(l) + 180 + seconds / 3600;
    }

    private static String ganZhi(int index) {
        return GAN[index % 10] + ZHI[index % 12];
    }

    /** Month name without 月, e.g. 正, 闰二, 冬, 腊. */
    private static String monthName(int month, boolean leap) {
        return (leap ? "闰" : "") + MONTH[month - 1];
    }

    /** Day name 初一 ... 三十. */
    private static String dayName(int day) {
        if (day == 10) {
            return "初十";
        } else if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        return DAY_TEN[day / 10] + DIGIT[day % 10];
    }

    /** Zodiac animal of the lunar year, e.g. 龙. */
    public String getAnimal() {
        return ANIMAL[Math.floorMod(year - 4, 12)];
    }

    /** 干支 of the lunar year, e.g. 甲辰. */
    public String getYearGanZhi() {
        return ganZhi(Math.floorMod(year - 4, 60));
    }

    /** 干支 of the month, which changes at each 节 solar term. */
    public String getMonthGanZhi() {
        return ganZhi(monthGanZhi);
    }

    /** 干支 of the day. */
    public String getDayGanZhi() {
        return ganZhi(dayGanZhi);
    }

    /** Lunar month name without 月. */
    public String getMonthName() {
        return monthName(month, leap);
    }

    /** Lunar day name. */
    public String getDayName() {
        return dayName(day);
    }

    /** Weekday name, e.g. 日 or 一. */
    public String getWeekdayName() {
        return WEEK[Math.floorMod(epochDay + 4, 7)];
    }

    /** 彭祖百忌 of the day stem and branch; the first line ends with a newline. */
    public String[] getPengZuTaboos() {
        return new String[]{PENG_ZU_GAN[dayGanZhi % 10] + "\n", PENG_ZU_ZHI[dayGanZhi % 12]};
    }

    /** Clash and 煞 direction, e.g. 冲马(戊午)煞南. */
    public String getClashAndSha() {
        int zhi = (dayGanZhi + 6) % 12;
        int gan = (dayGanZhi + 4) % 10;
        return "冲" + ANIMAL[zhi] + "(" + GAN[gan] + ZHI[zhi] + ")煞" + SHA[dayGanZhi % 12 % 4];
    }

    /** Lunar mansion of the day; a 甲子 day that is a Sunday is 虚 (index 10). */
    public String getMansion() {
        return XIU[Math.floorMod(epochDay - DAY_2000 + 16, 28)];
    }

    /** 纳音五行 of the day. */
    public String getNaYin() {
        return NA_YIN[dayGanZhi / 2];
    }

    /** 胎神 position of the day. */
    public String getFetalGod() {
        return TAI_SHEN[dayGanZhi];
    }
}
