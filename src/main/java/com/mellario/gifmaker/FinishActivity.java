/*
 * Shows a finished GIF whose path arrives in the GIF_PATH intent extra: it plays the GIF in a
 * GifImageView and prints a shortened form of its path. The public View-taking handlers
 * saveAction, shareAction and moreAction all read the gifPath field set in onCreate, so onCreate
 * must have received a non-null path first. Leaving by save, by back or by the delete menu item
 * starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. Share and open hand
 * the file to other apps through a FileProvider URI on Android N and later.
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
import android.widget.TextView;

import com.lafonapps.common.base.BaseActivity;
import com.mellario.gifmaker.bottompopfragmentmenu.BottomMenuFragment;
import com.mellario.gifmaker.bottompopfragmentmenu.MenuItem;
import com.mellario.gifmaker.bottompopfragmentmenu.MenuItemOnClickListener;
import com.mellario.gifmaker.utils.FileUtil;
import com.mellario.gifmaker.utils.StatusBarUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FinishActivity extends BaseActivity{

    /**
     * Cached banner container, filled on the first getBannerViewContainer call.
     */
    private LinearLayout bannerViewContainer;
    private GifImageView gifView;
    private TextView pathTextView;
    /**
     * Absolute file path from the starting intent; every handler below builds a new File from it.
     */
    private String gifPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        StatusBarUtility.setWindowStatusBarColor(this, R.color.colorAccent);
        Intent intent = getIntent();
        if (intent!=null){
            gifPath = intent.getStringExtra("GIF_PATH");
        }
        gifView = findViewById(R.id.gif_view);
        // If the file is missing or cannot be decoded, the exception is only printed and the view
        // stays empty; the path label below is still set.
        try {
            GifDrawable drawable = new GifDrawable(new File(gifPath));
            gifView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pathTextView = findViewById(R.id.finishSaveSuccesd);
        // Worked example: for "/storage/emulated/0/GIF/a.gif", indexOf returns 17, so i becomes 19
        // and substring(19, length) is "/GIF/a.gif", which is shown after the fixed prefix; a path
        // without "/0/" is shown whole.
        int i = gifPath.indexOf("/0/")+2;
        int j = gifPath.length();
        // i is 1 when the path contains no "/0/"
        String showPath = (i==1)?gifPath : "手机存储"+gifPath.substring(i,j);
        pathTextView.setText(showPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showInterstitialAd();
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // The view is looked up once, and later calls return the cached reference.
        if (bannerViewContainer == null){
            bannerViewContainer = findViewById(R.id.banner_view_container);
        }
        return bannerViewContainer;
    }

    public void showInterstitialAd() {
        super.showInterstitialAd();
    }


    /**
     * CLEAR_TOP removes any activities above an existing MainActivity in the task, and finish()
     * drops this screen as well, so the user lands on MainActivity.
     */
    public void saveAction(View view) {
        Intent intent = new Intent(FinishActivity.this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void shareAction(View view) {
        File gifFile = new File(gifPath);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(FinishActivity.this, "com.mellario.gifmaker.fileprovider", gifFile);
        } else {
            imageUri = Uri.fromFile(gifFile);

        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, getString(R.string.gif_share)));
    }

    /**
     * Builds a bottom sheet with two items, open in a viewer and delete; each listener is
     * constructed with the fragment and its own item.
     */
    public void moreAction(View view) throws IOException {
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(FinishActivity.this, "com.mellario.gifmaker.fileprovider", gifFile);
                } else {
                    uri = Uri.fromFile(gifFile);

                }
                // ACTION_VIEW with an image type lets the system pick a viewer; the URI follows
                // the same API 24 rule as shareAction.
                intent.setDataAndType(uri, "image/*");
                startActivity(intent);
            }
        });

        MenuItem noSave = new MenuItem();
        noSave.setText(getString(R.string.gif_cancel));
        noSave.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,noSave) {

            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                // Deletes the GIF through FileUtil.deleteDir only when it exists, then returns to
                // MainActivity the same way saveAction does.
                File file = new File(gifPath);
                if (file != null&&file.exists()){
                    FileUtil.deleteDir(file);
                }
                Intent intent = new Intent(FinishActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        menuItemList.add(openGif);
        menuItemList.add(noSave);
        bottomMenuFragment.setMenuItems(menuItemList);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and MainActivity is then started with
        // CLEAR_TOP, so back always lands there rather than on whichever screen opened this one.
        super.onBackPressed();
        Intent intent = new Intent(FinishActivity.this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
