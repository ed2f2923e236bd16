/*
 * Event carrying the detected device brand, whether push is supported, and optional device info.
 */
package com.talnetec.ixvaren.push.event;

import com.talnetec.ixvaren.push.utils.PushUtils;
import com.talnetec.ixvaren.push.utils.PushUtils.Brand;

public class BrandRecognizeEvent {

	private Brand brand;

	private boolean isSupportedPush;
	private String deviceInfo;

	/**
	 * Assumes push is supported and leaves deviceInfo null.
	 */
	public BrandRecognizeEvent(Brand brand) {
		this(brand, true, null);
	}

	/**
	 * Fills deviceInfo from PushUtils.getDeviceInfo(); PushHelper uses this form for UNKNOWN, with
	 * false.
	 */
	public BrandRecognizeEvent(Brand brand, boolean isSupportedPush) {
		this(brand, isSupportedPush, PushUtils.getDeviceInfo());
	}

	public BrandRecognizeEvent(Brand brand, boolean isSupportedPush, String deviceInfo) {
		this.brand = brand;
		this.isSupportedPush = isSupportedPush;
		this.deviceInfo = deviceInfo;
	}

	public Brand getBrand() {
		return brand;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public boolean isSupportedPush() {
		return isSupportedPush;
	}
}
