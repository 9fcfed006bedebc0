package eu.valriza.health.enumbers.e;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import eu.valriza.health.enumbers.tools.AppUtils;

public class ItemCard implements Parcelable{

    public int number;
    public int group;
    public int color;
    public int rank;
    public Drawable icon;

    public ItemCard(int number, int group, int color, int rank, Drawable icon){
        this.number = number;
        this.group = group;
        this.color = color;
        this.rank = rank;
        this.icon = icon;
    }

    private ItemCard(Parcel in){
        this.number = in.readInt();
        this.group = in.readInt();
        this.color = in.readInt();
        this.rank = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString()
    {
        return AppUtils.intToString(number);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.number);
        dest.writeInt(this.group);
        dest.writeInt(this.color);
        dest.writeInt(this.rank);
    }

    public static final Parcelable.Creator<ItemCard> CREATOR = new Parcelable.Creator<ItemCard>(){
        @Override
        public ItemCard createFromParcel(Parcel in) {
            return new ItemCard(in);
        }

        @Override
        public ItemCard[] newArray(int size) {
            return new ItemCard[size];
        }
    };
}
