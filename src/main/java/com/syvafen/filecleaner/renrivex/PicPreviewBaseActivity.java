/*
 * Abstract base for the preview screen. It sets the pic_preview_activity layout in onCreate, so a
 * subclass can look up views right after calling super. It also holds the pager, adapter, manager,
 * position and selection fields that subclasses fill in.
 */
package com.syvafen.filecleaner.renrivex;

import android.os.Bundle;

import com.syvafen.filecleaner.R;
import com.syvafen.filecleaner.renrivex.bean.ImageItem;

import java.util.ArrayList;

/**
 * 图片预览基类
 */
public abstract class PicPreviewBaseActivity extends ImageBaseActivity {

    /**
     * Zero-based index of the page in view.
     */
    protected int position = 0;

    protected ArrayList<ImageItem> selectedImages;

    protected ViewPagerFixed viewPager;
    protected PicPreviewAdapter pagerAdapter;
    protected RenriVexManager manager;
    protected boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_preview_activity);
    }

    //恢复管理器保存的状态
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        RenriVexManager.getInstance().restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RenriVexManager.getInstance().saveState(outState);
    }
}
