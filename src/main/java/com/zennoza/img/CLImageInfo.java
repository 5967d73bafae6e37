package com.zennoza.img;

import android.graphics.Bitmap;

/**
 * Class contains the asset information
 *
 */
public class CLImageInfo {

    /**
     * Application specific unique identifier, to track the requests
     */
    public String id = null;
    public byte byUrlType = 0;
    public String imageUrl = null;
    public byte[] inputData = null;
    /**
     * A value of -1 marks width or height as unset.
     */
    public int width = -1;
    public int height = -1;
    public Bitmap.CompressFormat format;
    /**
     * Quality runs from 0 to 100 and applies with the chosen compress format.
     */
    public int quality = 100;
    public boolean sample = true;
    public CLImageCacheListener listener = null;
    public boolean isValidSize = true;

    public byte byStatus = 0;

}
