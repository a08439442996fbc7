/*
 * Lists three states that models store and parcel by ordinal; getStatus maps an ordinal back, or
 * null.
 */
package com.talrivan.vcard.data.model;

public enum Status {
	CREATED, PUBLISHED, DELETED;
	public static Status getStatus(int status){
		Status s = null;
		for(Status v: Status.values()){
			if(v.ordinal() == status) {
				s = v;
				break;
			}
		}
		return s;
	}
};
