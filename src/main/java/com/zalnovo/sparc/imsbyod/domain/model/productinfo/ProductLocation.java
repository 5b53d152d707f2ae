/*
 * Holds one product location record as five strings: location, plan id, category, section and
 * position. Gson fills it from the JSON keys named in the annotations, and Android moves it
 * between components as a Parcel. writeToParcel and readFromParcel must keep the same field order.
 * sanitize turns nulls into empty strings and is the only step that removes nulls.
 */
package com.zalnovo.sparc.imsbyod.domain.model.productinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class ProductLocation	implements Parcelable, Sanitize
{
	@Override
	public void sanitize()
	{
		// Any field Gson left unset because its key was missing becomes an empty string, so
		// callers can read every getter without null checks. Fields that already hold a value are
		// kept.
		if ( mPlanId == null ) mPlanId = "";
		if ( mLocation == null ) mLocation = "";
		if ( mCategory == null ) mCategory = "";
		if ( mSection == null ) mSection = "";
		if ( mPosition == null ) mPosition = "";
	}
	
	// PARCELABLE IMPLEMENTATION
	@Override
	public final int describeContents()
	{
		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	// write your object's data to the passed-in Parcel
	@Override
	public final void writeToParcel(Parcel out, int flags) 
	{
		// Parcel strings are read back by position, not by name, so this order must match
		// readFromParcel exactly; a swap would silently exchange field values.
		out.writeString( mLocation );
		out.writeString( mPlanId );
		out.writeString( mCategory );
		out.writeString( mSection );
		out.writeString( mPosition );
	}
	
	public static final Parcelable.Creator<ProductLocation> CREATOR = new Parcelable.Creator<ProductLocation>()
	{
		@Override
		public ProductLocation createFromParcel( Parcel in )
		{
			// Delegates to readFromParcel so the static helper and the system creator rebuild
			// objects the same way.
			return readFromParcel( in );
		}

		@Override
		public ProductLocation[] newArray( int size )
		{
			return new ProductLocation[ size ];
		}
	};
	
	public static ProductLocation readFromParcel( Parcel in )
	{
		// sanitize is not called here, so a null written by writeToParcel comes back as null.
		ProductLocation result = new ProductLocation();
		result.mLocation = in.readString();
		result.mPlanId = in.readString();
		result.mCategory = in.readString();
		result.mSection = in.readString();
		result.mPosition = in.readString();
		return result;
	}
	
	@SerializedName("Location")
	private String mLocation;
	
	@SerializedName("PlanId")
	private String mPlanId;
	
	@SerializedName("Category")
	private String mCategory;
	
	@SerializedName("Section")
	private String mSection;
	
	@SerializedName("Position")
	private String mPosition;

	public final String getLocation()
	{
		return mLocation;
	}

	public final void setLocation( String location )
	{
		mLocation = location;
	}

	public final String getPlanId()
	{
		return mPlanId;
	}

	public final void setPlanId( String planId )
	{
		mPlanId = planId;
	}

	public final String getCategory()
	{
		return mCategory;
	}

	public final void setCategory( String category )
	{
		mCategory = category;
	}

	public final String getSection()
	{
		return mSection;
	}

	public final void setSection(String section )
	{
		mSection = section;
	}

	public final String getPosition()
	{
		return mPosition;
	}

	public final void setPosition( String position )
	{
		mPosition = position;
	}

}
