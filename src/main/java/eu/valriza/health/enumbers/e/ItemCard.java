/*
 * Holds a card's number, three resource ids and an optional drawable, and sends the four integers
 * through a Parcel so a card can move between Android components. The drawable is never written to
 * the parcel, so a card rebuilt by CREATOR always has a null icon.
 */
package eu.valriza.health.enumbers.e;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import eu.valriza.health.enumbers.tools.AppUtils;

public class ItemCard implements Parcelable{

    public int number;
    public int nameResId;
    public int iconResId;
    public int packageResId;
    public Drawable icon;

    public ItemCard(int number, int nameResId, int iconResId, int packageResId, Drawable icon){
        this.number = number;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.packageResId = packageResId;
        this.icon = icon;
    }

    /**
     * Reads the four ints in exactly the order writeToParcel writes them; changing one order
     * without the other shifts every value into the wrong field.
     */
    private ItemCard(Parcel in){
        this.number = in.readInt();
        this.nameResId = in.readInt();
        this.iconResId = in.readInt();
        this.packageResId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString()
    {
        // Renders only the number, e.g. a card with number 102 prints as "102".
        return AppUtils.intToString(number);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.number);
        dest.writeInt(this.nameResId);
        dest.writeInt(this.iconResId);
        dest.writeInt(this.packageResId);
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
