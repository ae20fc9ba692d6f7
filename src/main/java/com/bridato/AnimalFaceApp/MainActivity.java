/*
 * Sends each button's tap to the system picker and, once the pick returns, opens the editor that
 * button stands for. The request code is what carries the choice of editor from openEditor through
 * the picker to onActivityResult. Square and Mirror get one Uri through startEditor. Collage gets
 * a Uri array built from the picked items. A cancelled or empty pick opens nothing.
 */
package com.bridato.AnimalFaceApp;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: three buttons, one per editor. Each asks the system for pictures and starts its
 * editor with what was picked as the "imagePath" extra.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * onActivityResult switches on these codes to find the editor, so they must stay distinct.
     */
    static final int PICK_SQUARE = 1;
    static final int PICK_MIRROR = 2;
    static final int PICK_COLLAGE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * The tapped view's id selects the request code; a view whose id matches none of the three
     * cases starts no picker.
     */
    public void openEditor(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        switch (view.getId()) {
            case R.id.open_square:
                startActivityForResult(intent, PICK_SQUARE);
                break;
            case R.id.open_mirror:
                startActivityForResult(intent, PICK_MIRROR);
                break;
            case R.id.open_collage:
                // Only the collage pick allows several images, so only its result can come back as
                // ClipData.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, PICK_COLLAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no intent starts no editor.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case PICK_SQUARE:
                startEditor(Square.class, data.getData());
                break;
            case PICK_MIRROR:
                startEditor(Mirror.class, data.getData());
                break;
            case PICK_COLLAGE:
                Uri[] uris;
                // A multiple pick fills ClipData, but a single pick may set only getData, so both
                // are read in that order.
                ClipData clip = data.getClipData();
                if (clip != null) {
                    // Items keep the picker's order; for example, two pictures picked give a
                    // two-element array.
                    uris = new Uri[clip.getItemCount()];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = clip.getItemAt(i).getUri();
                    }
                } else if (data.getData() != null) {
                    uris = new Uri[]{data.getData()};
                } else {
                    // With neither ClipData nor a data Uri there is nothing to edit, so no collage
                    // starts.
                    return;
                }
                Intent intent = new Intent(this, Collage.class);
                // The key is the same one Square and Mirror use, but here its value is a Uri array
                // rather than one Uri.
                intent.putExtra("imagePath", uris);
                startActivity(intent);
                break;
        }
    }

    private void startEditor(Class<?> editor, Uri uri) {
        // getData can be null even on RESULT_OK; in that case the editor is not started.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(this, editor);
        intent.putExtra("imagePath", uri);
        startActivity(intent);
    }
}
