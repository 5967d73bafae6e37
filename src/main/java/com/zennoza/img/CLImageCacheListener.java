/*
 * Callback class whose success and failure methods do nothing unless overridden.
 */
package com.zennoza.img;

import android.graphics.Bitmap;

public class CLImageCacheListener {

    public void onSuccess(CLImageInfo clImageData, Bitmap clFinalBitmap) {

    }

    public void onFailure(CLImageInfo clImageData) {

    }

}
