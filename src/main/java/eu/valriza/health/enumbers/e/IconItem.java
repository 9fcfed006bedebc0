/*
 * Pairs a bitmap with an integer index; both fields are public and can be changed after
 * construction.
 */
package eu.valriza.health.enumbers.e;

import android.graphics.Bitmap;

public class IconItem {

    public int index;
    public Bitmap image;

    public IconItem(int index, Bitmap image){
        this.index = index;
        this.image = image;
    }

}
