/*
 * Carries one app's ad and feature switches, read from JSON through the field annotations:
 * per-network status strings, where "1" means on, and weight strings. Each isCreate*AD method
 * first asks the matching is*Enable method, then draws a random number against that network's
 * weight to decide whether to show an ad this time. The enable checks cache their answer in
 * private Boolean fields on the first call, so later edits to the status strings on the same
 * object go unseen. NORMAL is a shared fallback with every network on at weight 80 and VIP shown.
 */
package com.talretra.classschedule.entity;

import com.xiaotian.serializer.json.JSONEntity;
import com.xiaotian.serializer.json.JSONField;

/**
 * 广告信息
 */
@JSONEntity
public class ADStatus {

	/**
	 * Plain static field filled by the static block below; any code that edits its fields changes
	 * the default for every caller.
	 */
	public static ADStatus NORMAL = new ADStatus();
	public static final String STATUS_ENABLE = "1";

	static {
		// 默认是开启广告的
		ADStatus.NORMAL.admobStatus = STATUS_ENABLE;
		ADStatus.NORMAL.admobWeight = "80";
		ADStatus.NORMAL.gdtStatus = STATUS_ENABLE;
		ADStatus.NORMAL.gdtweight = "80";
		ADStatus.NORMAL.ttStatus = STATUS_ENABLE;
		ADStatus.NORMAL.ttWeight = "80";
		ADStatus.NORMAL.bdStatus = STATUS_ENABLE;
		ADStatus.NORMAL.bdWeight = "80";
		ADStatus.NORMAL.ksStatus = STATUS_ENABLE;
		ADStatus.NORMAL.ksWeight = "80";
		ADStatus.NORMAL.vipStatus = STATUS_ENABLE;
	}

	/**
	 * ID
	 */
	@JSONField(name = "id", type = 5)
	public Integer id;

	@JSONField(name = "appPackage")
	public String appPackage;

	@JSONField(name = "appName")
	public String appName;

	@JSONField(name = "appChannel")
	public String appChannel;

	@JSONField(name = "adOrder")
	public String adOrder;

	/**
	 * 谷歌广告开启状态(1:开启 0:关闭).
	 */
	@JSONField(name = "admobStatus")
	public String admobStatus;

	/**
	 * 谷歌广告开启概率(0~100).
	 */
	@JSONField(name = "admobWeight")
	public String admobWeight;

	@JSONField(name = "appVersionName")
	public String appVersionName;

	/**
	 * 创建时间.
	 */
	@JSONField(name = "createTime", type = 2)
	public Long createTime;

	/**
	 * 当前时间.
	 */
	@JSONField(name = "currentTime", type = 2)
	public Long currentTime;

	/**
	 * 广点通广告开启状态(1:开启 0:关闭).
	 */
	@JSONField(name = "gdtStatus")
	public String gdtStatus;

	/**
	 * 广点通广告开启概率(0~100).
	 */
	@JSONField(name = "gdtweight")
	public String gdtweight;

	@JSONField(name = "recommendUrl")
	public String recommendUrl;

	@JSONField(name = "recommendApp")
	public String recommendApp;

	@JSONField(name = "ttStatus")
	public String ttStatus;

	@JSONField(name = "ttWeight")
	public String ttWeight;

	/**
	 * 百度广告开启状态(1:开启 0:关闭).
	 */
	@JSONField(name = "bdStatus")
	public String bdStatus;

	/**
	 * 百度广告开启概率(0~100).
	 */
	@JSONField(name = "bdWeight")
	public String bdWeight;

	@JSONField(name = "ksStatus")
	public String ksStatus;

	@JSONField(name = "ksWeight")
	public String ksWeight;

	@JSONField(name = "vipStatus")
	public String vipStatus;

	@JSONField(name = "tdStatus")
	public String tdStatus;

	/**
	 * Lazy caches for the is*Enable methods: null means not yet computed, and once set the cached
	 * value is returned even if the matching status string changes.
	 */
	private Boolean isGDTEnable;
	private Boolean isAdMobEnable;
	private Boolean isBDEnable;
	private Boolean isTTEnable;
	private Boolean isKSEnable;

	/**
	 * 创建 Google AD广告
	 */
	public boolean isCreateGoogleAD() {
		if (!isAdMobEnable()) {
			return false;
		}
		try {
			// Math.random() * 10000 lies in [0, 10000), and % 100 folds it into [0, 100), so the
			// weight acts as a percentage. With weight "80", a draw of 0.4321 gives 4321 % 100 =
			// 21 < 80, which is true, while 0.1295 gives 95, which is false. A weight of "0" never
			// passes, and "100" or more always does.
			return Math.random() * 10000 % 100 < Double
					.parseDouble(admobWeight);
		} catch (Exception e) {
			// ignore
		}
		// Reached when the weight is null or not a number: parseDouble throws, the exception is
		// swallowed, and no ad is created.
		return false;
	}

	/**
	 * 创建 百度AD广告
	 */
	public boolean isCreateBDAD() {
		if (!isBDEnable()) {
			return false;
		}
		try {
			return Math.random() * 10000 % 100 < Double.parseDouble(bdWeight);
		} catch (Exception e) {
			// ignore
		}
		return false;
	}

	/**
	 * 创建 头条AD广告
	 */
	public boolean isCreateTTAD() {
		if (!isTTEnable()) {
			return false;
		}
		try {
			return Math.random() * 10000 % 100 < Double.parseDouble(ttWeight);
		} catch (Exception e) {
			// ignore
		}
		return false;
	}

	/**
	 * 创建 快手AD广告
	 */
	public boolean isCreateKSAD() {
		if (!isKSEnable()) {
			return false;
		}
		try {
			return Math.random() * 10000 % 100 < Double.parseDouble(ksWeight);
		} catch (Exception e) {
			// ignore
		}
		return false;
	}

	/**
	 * 创建 腾讯AD广告
	 */
	public boolean isCreateTXAD() {
		if (!isGDTEnable()) {
			return false;
		}
		try {
			return Math.random() * 10000 % 100 < Double
					.parseDouble(gdtweight);
		} catch (Exception e) {
			// ignore
		}
		return false;
	}

	/**
	 * 是否关闭 AD广告
	 */
	public boolean isCloseAD() {
		// The app counts as ad-free when the GDT, AdMob and TT networks are all off; the BD and KS
		// flags take no part in this check.
		return !isGDTEnable() && !isAdMobEnable() && !isTTEnable();//是否关闭APP 广告
	}

	/**
	 * 是否显示-今日课表
	 */
	public boolean isTodayEnable() {
		try {
			// Calling equals on the constant handles null: a missing tdStatus yields false without
			// throwing.
			return STATUS_ENABLE.equals(tdStatus);
		} catch (Exception e) {
			// ignore
		}
		return false;
	}

	/**
	 * 百度广告 开启
	 */
	public boolean isBDEnable() {
		if (isBDEnable != null) {
			return isBDEnable;
		}
		// A null status counts as off, and the answer is stored so that later calls skip the
		// comparison.
		return isBDEnable = (bdStatus != null ? STATUS_ENABLE.equals(bdStatus)
				: false);
	}

	/**
	 * 头条广告 开启
	 */
	public boolean isTTEnable() {
		if (isTTEnable != null) {
			return isTTEnable;
		}
		return isTTEnable = (ttStatus != null ? STATUS_ENABLE.equals(ttStatus)
				: false);
	}

	/**
	 * KS快手广告 开启
	 */
	public boolean isKSEnable() {
		if (isKSEnable != null) {
			return isKSEnable;
		}
		return isKSEnable = (ksStatus != null ? STATUS_ENABLE.equals(ksStatus)
				: false);
	}

	/**
	 * 腾讯广告 开启
	 */
	public boolean isGDTEnable() {
		if (isGDTEnable != null) {
			return isGDTEnable;
		}
		return isGDTEnable = (gdtStatus != null ? STATUS_ENABLE.equals(gdtStatus)
				: false);
	}

	/**
	 * GoogleAdMob广告 开启
	 */
	public boolean isAdMobEnable() {
		if (isAdMobEnable != null) {
			return isAdMobEnable;
		}
		return isAdMobEnable = (admobStatus != null ? STATUS_ENABLE.equals(admobStatus)
				: false);
	}

	/**
	 * 是否显示VIP功能
	 */
	public boolean isShowVip() {
		// Unlike the ad flags, this result is not cached, so a changed vipStatus takes effect on
		// the next call; a null value means hidden.
		boolean isShow = STATUS_ENABLE.equals(vipStatus);
		return isShow;//显示VIP
	}
}
