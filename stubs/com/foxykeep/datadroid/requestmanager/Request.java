// Replacement for DataDroid's Request: a request type with typed parameters; Parcelable and equal by value.
package com.foxykeep.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only String, long, int and Parcelable parameters can be put here, while DataDroid's Request also
 * takes other types, such as boolean, float and double.
 */
public final class Request implements Parcelable {

	private final int mRequestType;
	private final Bundle mParams;

	public Request(int requestType) {
		this(requestType, new Bundle());
	}

	private Request(int requestType, Bundle params) {
		mRequestType = requestType;
		mParams = params;
	}

	public int getRequestType() {
		return mRequestType;
	}

	public void put(String name, String value) {
		mParams.putString(name, value);
	}

	public void put(String name, long value) {
		mParams.putLong(name, value);
	}

	public void put(String name, int value) {
		mParams.putInt(name, value);
	}

	public void put(String name, Parcelable value) {
		mParams.putParcelable(name, value);
	}

	public String getString(String name) {
		return mParams.getString(name);
	}

	public int getInt(String name) {
		return mParams.getInt(name);
	}

	public String getIntAsString(String name) {
		return String.valueOf(mParams.getInt(name));
	}

	public String getLongAsString(String name) {
		return String.valueOf(mParams.getLong(name));
	}

	public Parcelable getParcelable(String name) {
		return mParams.getParcelable(name);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Request)) {
			return false;
		}
		Request other = (Request) o;
		if (other.mRequestType != mRequestType || !other.mParams.keySet().equals(mParams.keySet())) {
			return false;
		}
		for (String key : mParams.keySet()) {
			Object value = mParams.get(key);
			if (value == null ? other.mParams.get(key) != null : !value.equals(other.mParams.get(key))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return 31 * mRequestType + mParams.keySet().hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mRequestType);
		dest.writeBundle(mParams);
	}

	public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
		public Request createFromParcel(Parcel in) {
			return new Request(in.readInt(), in.readBundle(Request.class.getClassLoader()));
		}

		public Request[] newArray(int size) {
			return new Request[size];
		}
	};
}
