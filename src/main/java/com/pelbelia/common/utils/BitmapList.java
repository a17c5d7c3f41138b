package com.pelbelia.common.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Images of the anchor record, downloaded by the verification screens for AnchorAuthActivity.
 */
public class BitmapList {

    public static Bitmap sBitmap;//封面
    public static Bitmap sBitmap1;//视频封面
    /**
     * Readers hold this list's lock while walking it.
     */
    public static List<Bitmap> list = new ArrayList<>();//背景墙
}
