/*
 * Formats prices as two-decimal strings, switching to 万 (ten thousand) and 亿 (hundred million)
 * units for large amounts.
 */
package com.talviren.ixnetix.mall;

import android.content.Context;

import java.text.DecimalFormat;

public class JudgeUtils {
    private Context context;
    private final int smallNumber;
    private final int mediumNumber;
    private final int largeNumber;

    public JudgeUtils(Context context) {
        this.smallNumber = 4 ;
        this.mediumNumber = 6 ;
        this.largeNumber = 20 ;
        this.context = context;
    }



    public String formatPrice(double s) {
        DecimalFormat df    = new DecimalFormat("0.00");
        // Zero, negative and NaN input all fail s > 0 and return "0.00".
        if (!(s > 0)) {
            return "0.00";
        }
        // Below 10000 the value prints as is. For example, 12345 is divided by 10000 to 1.2345 and
        // prints "1.23万", and 150000000 prints "1.50亿".
        if (s < 10000) {
            return String.valueOf(df.format(s));
        } else if (s < 100000000) {
            return String.valueOf(new DecimalFormat("0.00").format(s/10000) + "万");
        }
        return String.valueOf(new DecimalFormat("0.00").format(s/100000000) + "亿");
    }

}
