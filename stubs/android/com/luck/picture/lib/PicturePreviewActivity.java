/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib), which Maven does not serve with the
 * support library: only the members this app calls. It picks from the device's media store.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.List;

/** One picked image, full screen. */
public class PicturePreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<com.luck.picture.lib.entity.LocalMedia> medias = PictureSelector.obtainMultipleResult(getIntent());
        int position = getIntent().getIntExtra("position", 0);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(0xFF000000);
        if (position < medias.size()) image.setImageBitmap(BitmapFactory.decodeFile(medias.get(position).getPath()));
        setContentView(image);
    }
}
