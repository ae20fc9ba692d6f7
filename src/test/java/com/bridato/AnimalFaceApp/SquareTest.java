package com.bridato.AnimalFaceApp;

import static org.junit.Assert.assertEquals;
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
public class SquareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static Bitmap shown(Square a, String id) {
        return ((BitmapDrawable) ((ImageView) EditorDriver.view(a, id)).getDrawable()).getBitmap();
    }

    @Test
    public void opensFromLauncherShowingThePicture() throws Exception {
        File photo = EditorDriver.picture(folder.newFile("a.jpg"), 400, 300);
        Square a = EditorDriver.open(Square.class, photo);
        Bitmap bitmap = shown(a, "imageView");
        assertEquals(400, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        assertSame(bitmap, shown(a, "imageView1"));
        assertSame(bitmap, BitmapHolder.original);
        assertEquals(View.VISIBLE, EditorDriver.view(a, "mainButton_sec").getVisibility());
    }
}
