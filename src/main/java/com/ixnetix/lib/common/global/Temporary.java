/*
 * Holds process-wide static state: integer flags with starting values, three bitmap slots, and a
 * lookup of image URL suffixes stored in the IMGURL_ADD preferences file.
 */
package com.ixnetix.lib.common.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class Temporary {

    public static int isInvite = 2;
    public static int switchQRCode = 2;
    public static int shareGoodsType = 1;
    public static int shareForumType = 1;
    public static Bitmap firstBitmap;
    public static Bitmap secondBitmap;
    public static Bitmap cachedBitmap;

    /**
     * Targets 1 to 5 select a stored suffix. Any other target, or a missing entry, returns an
     * empty string.
     */
    public static String getImageUrlSuffix(Context context, int target) {
        // The private preferences file is opened before the switch. For example, target 2 reads
        // the GOODS entry, while target 0 returns at the default case without reading any key.
        SharedPreferences preferences = context.getSharedPreferences("IMGURL_ADD", Context.MODE_PRIVATE);
        String key;
        switch (target) {

            case 1:
                key = "FORUM";
                break;
            case 2:
                key = "GOODS";
                break;
            case 3:
                key = "SHOP";
                break;
            case 4:
                key = "VIDEO";
                break;
            case 5:
                key = "DETAIL";
                break;

            default:
                return "";
        }
        return preferences.getString(key, "");
    }


}
