package com.bridato.AnimalFaceApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static Bitmap shown(Collage a, int n) {
        return ((BitmapDrawable) ((ImageView) EditorDriver.view(a, "imageView" + n)).getDrawable()).getBitmap();
    }

    File[] pictures(int count) throws Exception {
        int[][] sizes = {{400, 300}, {300, 400}, {200, 200}, {320, 160}};
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = EditorDriver.picture(folder.newFile(i + ".jpg"), sizes[i][0], sizes[i][1]);
        }
        return files;
    }

    @Test
    public void opensFromLauncherWithFourPictures() throws Exception {
        Collage a = EditorDriver.open(Collage.class, pictures(4));
        Bitmap[] slots = {BitmapHolder.bitmap1, BitmapHolder.bitmap2, BitmapHolder.bitmap3, BitmapHolder.bitmap4};
        int[] widths = {400, 300, 200, 320};
        for (int n = 1; n <= 4; n++) {
            assertEquals(widths[n - 1], shown(a, n).getWidth());
            assertSame(slots[n - 1], shown(a, n));
        }
        assertEquals(4, BitmapHolder.photoCount);
    }
}
