/*
 * Shows the images handed to openActivity in a three-column grid: a long press starts a drag to
 * reorder, a delete icon removes an image, and a tap opens ImageAddText for that image. The
 * adapter is given the static imagePathes list itself, so its removals and moves change that list
 * directly. When ImageAddText returns, the edited path replaces the entry at the tapped position.
 * OK sends the whole list back to the caller.
 */
package com.mellario.gifmaker.image_edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import com.lafonapps.common.utils.ViewUtil;
import com.mellario.gifmaker.R;
import com.mellario.gifmaker.imageaddtext.ImageAddText;
import com.mellario.gifmaker.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImageEditActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerAdapter adapter;
    /**
     * Static so openActivity can hand over the list before the activity exists. It is a copy of the
     * caller's list, so edits reach the caller only through the result of OK.
     */
    private static ArrayList<String> imagePathes = new ArrayList<>();
    private final static int IMAGEADDTEXT = 1235;
    /**
     * Position of the image sent to ImageAddText; while it is -1, no entry is replaced.
     */
    private int selectPoint = -1;
    private int mTempWidth = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        Utils.setStatusBarColor(this, R.color.colorAccent);
        Utils.hideSoftKeyboard(this);
        initView();
        bindData();
    }

    private void bindData() {
        // The three columns match the position % 3 logic in SpacesItemDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        adapter=new RecyclerAdapter(this,imagePathes);
        recyclerView.setAdapter(adapter);
        final ItemTouchHelper helper = new ItemTouchHelper(new CallbackWrap(adapter));
        helper.attachToRecyclerView(recyclerView);

        recyclerView.addOnItemTouchListener(new OnTouchListener(recyclerView) {
            @Override
            public void onLongClick(final RecyclerView.ViewHolder vh) {
                // Dragging begins on a long press, through the helper attached above.
                helper.startDrag(vh);
            }
        });
        adapter.setmOnImageEditListener(new RecyclerAdapter.onImageEditListener() {

            @Override
            public void onDel(int pos) {//删除图片回调

                // The adapter does the removal itself; this callback only logs the position.
                Log.d("ImageEditActivity","=======:删除第几个  "+pos);
            }

            @Override
            public void onChange(String imagePath, int pos) {//编辑图片回调
                ImageAddText.openActivity(ImageEditActivity.this,IMAGEADDTEXT,imagePath);
                selectPoint = pos;
            }
        });
    }

    private void initView() {
        recyclerView=findViewById(R.id.image_recyclerview);
        int deviceWidth=ViewUtil.getDeviceWidthInPx();
        // Cell size for three columns after 20 px of spacing: a 1080 px wide screen gives (1080 -
        // 20) / 3 = 353.
        mTempWidth=(deviceWidth-20)/3;
        recyclerView.addItemDecoration(new SpacesItemDecoration(5,mTempWidth));
    }
    /**
     * Click handler for the back and OK views. Back finishes with no result set, so the caller
     * sees RESULT_CANCELED. OK returns the list under the "imagePathes" extra.
     */
    public void imageEditNavigation(View view){
        switch (view.getId()){
            case R.id.imageedit_back:
                finish();break;
            case R.id.imageedit_ok:
                Intent intent=new Intent();
                intent.putExtra("imagePathes",imagePathes);
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
        }
    }
    public static void openActivity(Activity activity, int requestCode, List<String> selectImagePathes){
        Intent intent=new Intent(activity,ImageEditActivity.class);
        if (null != intent){
            imagePathes = new ArrayList<>(selectImagePathes);
            activity.startActivityForResult(intent,requestCode);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replacing at selectPoint keeps the list size: for selectPoint 2, the old path at index 2
        // is removed and the edited one is inserted there.
        if (RESULT_OK == resultCode && requestCode == IMAGEADDTEXT){
            String imagePath = data.getStringExtra("repeatStr");
            for (int i = 0;i < imagePathes.size(); i++){
                if (i == selectPoint){
                    imagePathes.remove(i);
                    imagePathes.add(i,imagePath);
                }
            }
            adapter.updateRecyclerAdapter(imagePathes);
        }
    }
}
