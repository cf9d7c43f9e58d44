/*
 * Describes an available app update: the latest version code, the minimum supported version, a
 * description text and a download URL. The version setters parse text and fall back to 1 on bad
 * input. The object is passed between components as a Parcelable, with fields written and read in
 * the same order.
 */
package com.brirolia.flyairport.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUpdateEntity implements Parcelable {

	private int versionCode;

	private int minVersion;

	private String description;

	private String updateUrl;

	public int getVersionCode() {

		return versionCode;
	}

	/**
	 * If the text can't be parsed, including null, versionCode becomes 1; for example "abc" gives
	 * 1 and "23" gives 23.
	 */
	public void setVersionCode(String vc) {

		try {
			versionCode = Integer.parseInt(vc);

		} catch (NumberFormatException e) {
			versionCode = 1;

		}
	}

	public int getMinVersion() {

		return minVersion;
	}

	/**
	 * Uses the same fallback as setVersionCode, so unparseable or null text gives a minVersion of
	 * 1.
	 */
	public void setMinVersion(String mv) {

		try {
			minVersion = Integer.parseInt(mv);
		} catch (NumberFormatException e) {
			minVersion = 1;

		}

	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String url) {
		updateUrl = url;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel, which reads the fields back by position.
		dest.writeInt(versionCode);
		dest.writeInt(minVersion);
		dest.writeString(description);
		dest.writeString(updateUrl);
	}

	public static final Parcelable.Creator<AppUpdateEntity> CREATOR = new Parcelable.Creator<AppUpdateEntity>() {

		@Override
		public AppUpdateEntity createFromParcel(Parcel source) {
			AppUpdateEntity aue = new AppUpdateEntity();
			// Fields are assigned directly, so the parsing fallback in the setters is bypassed.
			aue.versionCode = source.readInt();
			aue.minVersion = source.readInt();
			aue.description = source.readString();
			aue.updateUrl = source.readString();
			return aue;
		}

		@Override
		public AppUpdateEntity[] newArray(int size) {
			return new AppUpdateEntity[size];
		}

	};
}
