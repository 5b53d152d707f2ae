/*
 * Links an item number to a GTIN, both strings taken from the ItemNumber and GTIN JSON keys and
 * carried between components in a Parcel. Both fields are written and read in the same order, item
 * number then GTIN. sanitize swaps nulls for empty strings, and readFromParcel does not call it.
 */
package com.zalnovo.sparc.imsbyod.domain.model.productinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class ProductXRef	implements Parcelable, Sanitize
{
	// PARCELABLE IMPLEMENTATION
	@Override
	public final int describeContents()
	{
		return 0;
	}

	// write your object's data to the passed-in Parcel
	@Override
	public final void writeToParcel(Parcel out, int flags) 
	{
		// The order must match readFromParcel, because parcel values are read back by position.
		out.writeString( mItemNumber );
		out.writeString( mGTIN );
	}
	
	public static final Parcelable.Creator<ProductXRef> CREATOR = new Parcelable.Creator<ProductXRef>()
	{
		@Override
		public ProductXRef createFromParcel( Parcel in )
		{
			return readFromParcel( in );
		}

		@Override
		public ProductXRef[] newArray(int size)
		{
			return new ProductXRef[ size ];
		}
	};
	
	public static ProductXRef readFromParcel( Parcel in )
	{
		ProductXRef result = new ProductXRef();
		// A null written out comes back as null, since no sanitize step runs here.
		result.mItemNumber = in.readString();
		result.mGTIN = in.readString();
		return result;
	}
	
	@SerializedName("ItemNumber")
	private String mItemNumber;
	
	@SerializedName("GTIN")
	private String mGTIN;

	public final String getItemNumber()
	{
		return mItemNumber;
	}

	public final void setItemNumber( String ItemNumber )
	{
		mItemNumber = ItemNumber;
	}

	public final String getGTIN()
	{
		return mGTIN;
	}

	public final void setGTIN( String GTIN )
	{
		mGTIN = GTIN;
	}

	@Override
	public final void sanitize()
	{
		// Only null fields are replaced, with an empty string. Existing values, including blank
		// ones, are left as they are.
		if ( mItemNumber == null )
			 mItemNumber = "";
		if ( mGTIN == null )
			mGTIN = "";

	}
	
}
