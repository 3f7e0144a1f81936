/*
 * Plays a saved GIF whose path comes in the GIF_PATH extra and offers a bottom-sheet menu to open
 * it in another app, share it, show its storage path, re-edit it or delete it. Re-editing decodes
 * the file with GifDecoder and writes each frame out as an image through ImageUtil.savebitmap. It
 * then passes the frame paths and a delay to PicturePlayActivity. Every menu action builds a File
 * from the gifPath field set in onCreate, so that field must hold a path before moreAction is
 * used. Unlike FinishActivity, leaving here only calls finish(), which returns to whichever screen
 * started it.
 */
package com.mellario.gifmaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lafonapps.common.base.BaseActivity;
import com.mellario.gifmaker.bottompopfragmentmenu.BottomMenuFragment;
import com.mellario.gifmaker.bottompopfragmentmenu.MenuItem;
import com.mellario.gifmaker.bottompopfragmentmenu.MenuItemOnClickListener;
import com.mellario.gifmaker.gifmake.GifDecoder;
import com.mellario.gifmaker.utils.FileUtil;
import com.mellario.gifmaker.utils.ImageUtil;
import com.mellario.gifmaker.utils.StatusBarUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifPlayActivity extends BaseActivity {

    /**
     * Cached banner container, looked up lazily in getBannerViewContainer.
     */
    private LinearLayout bannerViewContainer;
    private GifImageView gifView;
    private String gifPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_play);
        StatusBarUtility.setWindowStatusBarColor(this, R.color.colorAccent);
        Intent intent = getIntent();
        if (intent!=null){
            gifPath = intent.getStringExtra("GIF_PATH");
        }
        gifView = findViewById(R.id.gif_view);
        // Decode errors are printed and leave the view empty; the activity stays open.
        try {
            GifDrawable drawable = new GifDrawable(new File(gifPath));
            gifView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // The container is looked up on the first call only; later calls reuse the cached view.
        if (bannerViewContainer == null){
            bannerViewContainer = findViewById(R.id.banner_view_container);
        }
        return bannerViewContainer;
    }

    @Override
    public void showInterstitialAd() {
        super.showInterstitialAd();
    }


    /**
     * Handler for the back control; it just closes the player without deleting anything.
     */
    public void backAction(View view) {
        finish();
    }

    /**
     * Builds five menu items, each bound to the same fragment, then shows the sheet.
     */
    public void moreAction(View view) {
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItemList = new ArrayList<>();

        MenuItem openGif = new MenuItem();
        openGif.setText(getString(R.string.open_sysle));
        openGif.setStyle(MenuItem.MenuItemStyle.COMMON);
        openGif.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,openGif) {

            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    File gifFile = new File(gifPath);
                    Uri uri;
                    // The same API 24 rule applies as for sharing: other apps get a FileProvider
                    // content URI, and the authority must match the manifest.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(GifPlayActivity.this, "com.mellario.gifmaker.fileprovider", gifFile);
                    } else {
                        uri = Uri.fromFile(gifFile);

                    }
                    intent.setDataAndType(uri, "image/*");
                    startActivity(intent);
            }
        });
        MenuItem showPath = new MenuItem();
        showPath.setText("存储路径");
        showPath.setStyle(MenuItem.MenuItemStyle.COMMON);
        showPath.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,showPath) {

            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                // If the file no longer exists, tapping this item does nothing.
                File gifFile = new File(gifPath);

                if (gifFile != null && gifFile.exists()) {
                    // Same shortening as FinishActivity: "/storage/emulated/0/GIF/a.gif" gives i =
                    // 19, so the dialog shows the fixed prefix followed by "/GIF/a.gif".
                    int i = gifPath.indexOf("/0/")+2;
                    int j = gifPath.length();
                    // i is 1 when the path contains no "/0/"
                    String showPath = (i==1)?gifPath : "手机存储"+gifPath.substring(i,j);
                    new MaterialDialog.Builder(GifPlayActivity.this)
                            .title("Gif存储路径为：")
                            .content(showPath)
                            .show();

                }

            }
        });

        MenuItem shareGif = new MenuItem();
        shareGif.setText(getString(R.string.gif_share));
        shareGif.setStyle(MenuItem.MenuItemStyle.COMMON);
        shareGif.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,shareGif) {
            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                File gifFile = new File(gifPath);



                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(GifPlayActivity.this, "com.mellario.gifmaker.fileprovider", gifFile);
                } else {
                    imageUri = Uri.fromFile(gifFile);

                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, getString(R.string.gif_share)));

            }
        });

        MenuItem reEdit = new MenuItem();
        reEdit.setText(getString(R.string.reEdit));
        reEdit.setStyle(MenuItem.MenuItemStyle.COMMON);
        reEdit.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,reEdit) {
            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                try {
                    Uri uri = Uri.fromFile(new File(gifPath));
                    InputStream stream = getContentResolver().openInputStream(uri);
                    GifDecoder decoder = new GifDecoder();
                    // Only a result of 0 continues; any other code leaves the screen unchanged and
                    // shows no message.
                    int code = decoder.read(stream);
                    if (code == 0) {
                        GifDecoder.GifFrame[] frames = decoder.getFrames();

                        ArrayList<String> selectedMediaPathList = new ArrayList<>();
                        // delay ends up as the last frame's delay: frames with delays 100, 80 and
                        // 60 give 60. The starting 150 survives only when the decoder returns no
                        // frames, and then an empty list is passed on.
                        int delay = 150;
                        for (int i = 0; i < frames.length; i++) {
                            GifDecoder.GifFrame gifFrame = frames[i];
                            // Each frame becomes its own image file, and the list keeps the frames
                            // in decoded order.
                            File imageFile = ImageUtil.savebitmap(gifFrame.image);
                            selectedMediaPathList.add(imageFile.getAbsolutePath());
                            delay = gifFrame.delay;
                        }
                        // PicturePlayActivity takes over and this player finishes, so backing out
                        // of the editor does not return here.
                        PicturePlayActivity.openActivity(GifPlayActivity.this, selectedMediaPathList, delay);
                        finish();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        MenuItem noSave = new MenuItem();
        noSave.setText(getString(R.string.gif_cancel));
        noSave.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,noSave) {

            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                // Deletes the file when it exists and closes the player; unlike FinishActivity, it
                // does not route back to MainActivity.
                File file = new File(gifPath);
                if (file != null&&file.exists()){
                    FileUtil.deleteDir(file);
                }
                finish();
            }
        });

        // Items are added in this order rather than the order they were built, so share comes
        // before the storage-path item.
        menuItemList.add(openGif);
        menuItemList.add(shareGif);
        menuItemList.add(showPath);
        menuItemList.add(reEdit);
        menuItemList.add(noSave);
        bottomMenuFragment.setMenuItems(menuItemList);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }
}
