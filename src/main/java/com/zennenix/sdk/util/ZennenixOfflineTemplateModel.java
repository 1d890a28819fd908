/*
 * Serializable holder of two show counts and a map from string keys to lists of template models.
 * The setters store values as given, and getMerchants returns the stored map itself, so changes
 * made through it alter this object.
 */
package com.zennenix.sdk.util;

import com.zennenix.sdk.models.ZennenixTemplateModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ZennenixOfflineTemplateModel implements Serializable {

	private int totalShowCount;
	private int maxShowCount;
	private HashMap<String, ArrayList<ZennenixTemplateModel>> merchants;

	public int getMaxShowCount() {
		return maxShowCount;
	}

	public HashMap<String, ArrayList<ZennenixTemplateModel>> getMerchants() {
		return merchants;
	}

	public int getTotalShowCount() {
		return totalShowCount;
	}

	public void setMaxShowCount(int maxShowCount) {
		this.maxShowCount = maxShowCount;
	}

	public void setMerchants(HashMap<String, ArrayList<ZennenixTemplateModel>> merchants) {
		this.merchants = merchants;
	}

	public void setTotalShowCount(int totalShowCount) {
		this.totalShowCount = totalShowCount;
	}

}
