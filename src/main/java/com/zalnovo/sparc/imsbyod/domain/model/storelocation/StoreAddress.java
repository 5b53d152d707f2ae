/*
 * Holds a store's postal address as five strings: city, country, state, street and zip. Gson maps
 * them from JSON, and they are passed through a Parcel. writeToParcel and readFromParcel share
 * that field order. Unlike an object built by Gson or by the setters, one rebuilt from a Parcel is
 * sanitized at once, so it never holds nulls.
 */
package com.zalnovo.sparc.imsbyod.domain.model.storelocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class StoreAddress		implements	Parcelable, Sanitize
{
	// PARCELABLE IMPLEMENTATION
    @Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags)
	{
		// Parcel values are matched by position, so this order must stay the same as the reads in
		// readFromParcel.
		out.writeString( mCity );
		out.writeString( mCountry );
		out.writeString( mState );
		out.writeString( mStreet );
		out.writeString( mZip );
	}
	
	public static final Parcelable.Creator<StoreAddress> CREATOR = new Parcelable.Creator<StoreAddress>()
	{
		@Override
		public StoreAddress createFromParcel( Parcel in )
		{
			return readFromParcel( in );
		}

		@Override
		public StoreAddress[] newArray( int size )
		{
			return new StoreAddress[ size ];
		}
	};
	
	public static StoreAddress readFromParcel( Parcel in )
	{
		StoreAddress result = new StoreAddress();
		result.mCity = in.readString();
		result.mCountry = in.readString();
		result.mState = in.readString();
		result.mStreet = in.readString();
		result.mZip = in.readString();
		// Sanitizing after the reads turns any null written out into an empty string. For example,
		// an address sent with a null zip arrives with zip set to "".
		result.sanitize();
		return result;
	}
	
	@SerializedName("City")
	private String mCity;

	@SerializedName("Country")
	private String mCountry;

	@SerializedName("State")
	private String mState;

	@SerializedName("Street")
	private String mStreet;

	@SerializedName("Zip")
	private String mZip;

	public final String getCity()
	{
		return mCity;
	}
	
	public final void setCity( String City )
	{
		mCity = City;
	}
	
	public final String getCountry()
	{
		return mCountry;
	}
	
	public final void setCountry( String Country )
	{
		mCountry = Country;
	}
	
	public final String getState()
	{
		return mState;
	}
	
	public final void setState( String State )
	{
		mState = State;
	}
	
	public final String getStreet()
	{
		return mStreet;
	}
	
	public final void setStreet( String Street )
	{
		mStreet = Street;
	}
	
	public final String getZip()
	{
		return mZip;
	}
	
	public final void setZip( String Zip )
	{
		mZip = Zip;
	}

	@Override
	public final void sanitize()
	{
		// Each null field is set to an empty string and non-null values are untouched, so calling
		// this twice has no further effect.
		if ( mCity == null )  mCity = "";
		if ( mCountry == null )  mCountry = "";
		if ( mState == null )  mState = "";
		if ( mStreet == null )  mStreet = "";
		if ( mZip == null )  mZip = "";
	}
	
}
