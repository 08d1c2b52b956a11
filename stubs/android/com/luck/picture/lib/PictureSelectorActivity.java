/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib), which Maven does not serve with the
 * support library: only the members this app calls. It picks from the device's media store.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Lists the device's images or videos; the chosen ones go back to the caller. */
public class PictureSelectorActivity extends Activity {
    private final List<LocalMedia> media = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        boolean video = in.getIntExtra("mimeType", 1) == 2;
        final boolean single = in.getBooleanExtra("single", false);
        final int max = in.getIntExtra("maxSelectNum", 9);
        loadMedia(video, in.getIntExtra("videoMinSecond", 0) * 1000L, in.getIntExtra("videoMaxSecond", 0) * 1000L);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        root.addView(done);
        // The picker is a plain list of file names with check boxes, not PictureSelector's
        // thumbnail grid. Items passed in through selectionMedia are never read, so the list opens
        // with nothing checked.
        list = new ListView(this);
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<>();
        for (LocalMedia m : media) names.add(new File(m.getPath()).getName());
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!single && list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                    Toast.makeText(PictureSelectorActivity.this, "你最多可以选择" + max + "个", Toast.LENGTH_SHORT).show();
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<LocalMedia> chosen = new ArrayList<>();
                for (int i = 0; i < media.size(); i++) {
                    if (list.isItemChecked(i)) chosen.add(compress(media.get(i), in));
                }
                setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, chosen));
                finish();
            }
        });
    }

    private void loadMedia(boolean video, long minMs, long maxMs) {
        String[] cols = video
                ? new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        try (Cursor c = getContentResolver().query(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                cols, null, null, null)) {
            while (c != null && c.moveToNext()) {
                long duration = video ? c.getLong(2) : 0;
                if (video && (duration < minMs || (maxMs > 0 && duration > maxMs))) continue;
                media.add(new LocalMedia(c.getString(0), c.getString(1), duration));
            }
        }
    }

    /** An image over the size limit is saved again as a JPEG in the compress folder. */
    private static LocalMedia compress(LocalMedia m, Intent in) {
        String dir = in.getStringExtra("compressSavePath");
        File file = new File(m.getPath());
        if (!in.getBooleanExtra("compress", false) || dir == null || m.getPictureType() == null
                || !m.getPictureType().startsWith("image") || file.length() <= in.getIntExtra("minimumCompressSize", 100) * 1024L) {
            return m;
        }
        // Compression here is one JPEG re-encode at quality 60, in place of PictureSelector's
        // Luban compression. An image that fails to decode or to be written comes back
        // uncompressed.
        Bitmap bitmap = BitmapFactory.decodeFile(m.getPath());
        if (bitmap == null) return m;
        File out = new File(dir, System.currentTimeMillis() + "_" + file.getName() + ".jpg");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            m.setCompressPath(out.getAbsolutePath());
        } catch (Exception e) {
            return m;
        }
        return m;
    }
}
