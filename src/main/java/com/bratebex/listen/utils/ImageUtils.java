/*
 * Blurs a bitmap in place with the RenderScript intrinsic blur. The pixels go into one allocation
 * and are blurred into a second allocation of the same type. The result is copied back into the
 * bitmap passed in, which is also returned, and every RenderScript object is destroyed.
 */
package com.bratebex.listen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class ImageUtils {

    public static Bitmap blurBitmap(Bitmap bmp, float radius, Context context) {
        Bitmap outBitmap = bmp;
        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, bmp);
        Allocation output = Allocation.createTyped(rs, input.getType());

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur accepts only radii above 0 and up to 25.
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(outBitmap);

        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();

        return outBitmap;
    }
}
