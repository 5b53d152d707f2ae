/*
 * Holds one alert as four strings: type, date, title and description. The date stays as unparsed
 * text. The no-argument constructor plus the setters let it be filled field by field, while the
 * four-argument constructor takes values in the order type, date, title, description.
 */
package com.zalnovo.sparc.imsbyod.domain.session.alert;

public class Alert {
    private String mType;
    private String mDate;
    private String mDescription;
    private String mTitle;
    public Alert(){}
    public Alert(String type, String date, String title, String description){
        this.mTitle = title;
        this.mDescription = description;
        this.mType = type;
        this.mDate = date;
    }
    public final String getType(){
        return mType;
    }
    public final String getDate(){
        return mDate;
    }
    public final void setType(final String item){
        this.mType = item;
    }
    public final void setDate(final String item){
        this.mDate = item;
    }
    public final String getDescription(){
        return mDescription;
    }
    public final void setDescription(final String item){
        this.mDescription = item;
    }
    public final String getTitle(){
        return mTitle;
    }
    public final void setTitle(final String item){
        this.mTitle = item;
    }

}
