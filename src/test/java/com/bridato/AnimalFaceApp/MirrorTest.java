package com.bridato.AnimalFaceApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static Bitmap shown(Mirror a, String id) {
        return ((BitmapDrawable) ((ImageView) EditorDriver.view(a, id)).getDrawable()).getBitmap();
    }

    @Test
    public void opensFromLauncherShowingThePictureAndItsMirror() throws Exception {
        File photo = EditorDriver.picture(folder.newFile("a.jpg"), 400, 300);
        Mirror a = EditorDriver.open(Mirror.class, photo);
        Bitmap original = shown(a, "imageView1");
        assertEquals(400, original.getWidth());
        assertSame(original, BitmapHolder.original);
        Bitmap mirrored = shown(a, "imageView2");
        assertSame(mirrored, BitmapHolder.flippedHorizontal);
        assertNotSame(original, mirrored);
        assertEquals(300, mirrored.getHeight());
        assertEquals(View.VISIBLE, EditorDriver.view(a, "mainButton_sec").getVisibility());
        assertEquals(View.GONE, EditorDriver.view(a, "rak2").getVisibility());
    }
}
