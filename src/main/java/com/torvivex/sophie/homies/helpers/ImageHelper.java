/*
 * Maps profile-image numbers to drawable resource ids and builds a fixed colour list.
 * getImageFromNumber turns a stored number into an image resource. getColors returns the same five
 * hex-and-name pairs on every call.
 */
package com.torvivex.sophie.homies.helpers;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.models.Color;

import java.util.ArrayList;
import java.util.List;

public class ImageHelper {

    /**
     * Values 1 and 12 match the lowest and highest numbers that getImageFromNumber maps to a
     * distinct image.
     */
    public static int MIN_DEFAULT_IMAGE = 1;
    public static int MAX_DEFAULT_IMAGE = 12;

    /**
     * Each number constant pairs with the _ID constant below it. The numbers are compile-time
     * constants, so they can be used as switch case labels.
     */
    public static final int IM_NUM_1 = 1;
    public static final int IM_NUM_1_ID = R.drawable.im_profile_1;
    public static final int IM_NUM_2 = 2;
    public static final int IM_NUM_2_ID = R.drawable.im_profile_2;
    public static final int IM_NUM_3 = 3;
    public static final int IM_NUM_3_ID = R.drawable.im_profile_3;
    public static final int IM_NUM_4 = 4;
    public static final int IM_NUM_4_ID = R.drawable.im_profile_4;
    public static final int IM_NUM_5 = 5;
    public static final int IM_NUM_5_ID = R.drawable.im_profile_5;
    public static final int IM_NUM_6 = 6;
    public static final int IM_NUM_6_ID = R.drawable.im_profile_6;
    public static final int IM_NUM_7 = 7;
    public static final int IM_NUM_7_ID = R.drawable.im_profile_7;
    public static final int IM_NUM_8 = 8;
    public static final int IM_NUM_8_ID = R.drawable.im_profile_8;
    public static final int IM_NUM_9 = 9;
    public static final int IM_NUM_9_ID = R.drawable.im_profile_9;
    public static final int IM_NUM_10 = 10;
    public static final int IM_NUM_10_ID = R.drawable.im_profile_10;
    public static final int IM_NUM_11 = 11;
    public static final int IM_NUM_11_ID = R.drawable.im_profile_11;
    public static final int IM_NUM_12 = 12;
    public static final int IM_NUM_12_ID = R.drawable.im_profile_12;

    /**
     * The result starts as image 1's id and is replaced only when the number matches a case from 2
     * to 12. Any other input falls back to image 1: for example 0, 13 or -5 all return
     * IM_NUM_1_ID. So the method never fails and always returns a drawable id.
     */
    public static int getImageFromNumber(int number){
        int photo = IM_NUM_1_ID;
        switch (number){
            case IM_NUM_2:
                photo = IM_NUM_2_ID;
            break;
            case IM_NUM_3:
                photo = IM_NUM_3_ID;
                break;
            case IM_NUM_4:
                photo = IM_NUM_4_ID;
                break;
            case IM_NUM_5:
                photo = IM_NUM_5_ID;
                break;
            case IM_NUM_6:
                photo = IM_NUM_6_ID;
                break;
            case IM_NUM_7:
                photo = IM_NUM_7_ID;
                break;
            case IM_NUM_8:
                photo = IM_NUM_8_ID;
                break;
            case IM_NUM_9:
                photo = IM_NUM_9_ID;
                break;
            case IM_NUM_10:
                photo = IM_NUM_10_ID;
                break;
            case IM_NUM_11:
                photo = IM_NUM_11_ID;
                break;
            case IM_NUM_12:
                photo = IM_NUM_12_ID;
                break;
        }
        return photo;
    }

    /**
     * A new ArrayList is built on each call, so a caller may change its copy without affecting
     * other callers. Entries always come in the same order, five in total.
     */
    public static List<Color> getColors(){
        List<Color> colors = new ArrayList<>();
        colors.add(new Color("#f508fb","Rosa"));
        colors.add(new Color("#6dc066","Verde"));
        colors.add(new Color("#6acffa","Azul"));
        colors.add(new Color("#a13f6d","Rojo"));
        colors.add(new Color("#ff4040","Naranja"));
        return colors;
    }
}
