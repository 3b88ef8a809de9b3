/*
 * Shows groups of similar photos in a grid and lets the user pick images one by one, all at once,
 * or all except those in the manager's best list, then preview or delete them. On start it builds
 * the views and renders whatever the manager already holds. It then starts a PicScanner, whose
 * folder callback runs a RenriVexScanTask on folders named "Camera" only; that task's finish hides
 * the loader and renders again. Every selection change ends in notifySelectionChanged, so
 * onSelectionChanged recomputes the count, byte size, delete button and select-all box from the
 * manager's lists. Deleting goes through a confirmation dialog, a VIP check, a progress dialog and
 * a DeleteTask built fresh on each delete tap.
 */
package com.syvafen.filecleaner.renrivex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.syvafen.filecleaner.R;
import com.syvafen.filecleaner.manager.UserManager;
import com.syvafen.filecleaner.renrivex.bean.ImageFolder;
import com.syvafen.filecleaner.renrivex.bean.ImageGroup;
import com.syvafen.filecleaner.renrivex.bean.ImageItem;
import com.syvafen.filecleaner.ui.activitys.VipActivity;
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity;
import com.syvafen.filecleaner.utils.DensityUtils;

import app.renrivex.DeleteListener;
import app.renrivex.DeleteTask;
import app.renrivex.GridSpacingDecoration;
import app.renrivex.PicSpanSizeLookup;
import app.renrivex.ScanListener;
import app.renrivex.RenriVexScanTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists groups of similar photos from the Camera folder and lets the user select and
 * delete them. Selection state lives in the shared RenriVexManager singleton, so this activity
 * registers as its listener in refreshContent and unregisters in onDestroy.
 */
public class PicSimilarActivity extends BaseActivity implements View.OnClickListener, SlideSwitchButton.OnSwitchChangeListener, RenriVexAdapter.OnImageClickListener,
    RenriVexManager.SelectionListener, PicScanner.ScanCallback {
    /**
     * Used as the request code for PicPreviewActivity; the two result codes below are matched
     * against resultCode in onActivityResult, not the request code.
     */
    private static final int REQUEST_CODE_PREVIEW = 1003;
    private static final int RESULT_CODE_BACK = 1002;
    private static final int RESULT_CODE_PREVIEW = 1004;
    /**
     * Shared by the GridLayoutManager and the spacing decoration, so both work with the same
     * column count.
     */
    private static final int GRID_COL = 3;
    // 滚动时是否暂停了图片加载
    private boolean isLoadPaused;

    private RelativeLayout emptyView;

    private ViewGroup contentView;
    private RecyclerView recyclerView;

    private RenriVexAdapter adapter;

    private Button deleteButton;
    private CheckBox selectAllBox;

    private SlideSwitchButton slideSwitch;

    private TextView selectedCountView;
    private TextView selectedSizeView;

    /**
     * Replaced on every delete-button tap, because an AsyncTask can execute only once; the
     * dialog's confirm button executes whichever instance is current.
     */
    private DeleteTask deleteTask;
    /**
     * Built once in initViews and shown again on each delete tap.
     */
    private AlertDialog deleteDialog;

    private RenriVexManager imageManager;

    /**
     * Recreated by showDeleteProgress on each confirmation; the deleteListener callbacks expect it
     * to exist by the time the task runs.
     */
    private ProgressDialog progressDialog;

    private boolean firstLoad = true;

    /**
     * Lets only the first folder list after creation, or after onRestart, start a Camera scan; any
     * later onFolderListLoaded call is ignored.
     */
    private boolean folderScanNeeded = true;
    /**
     * Set when a Camera folder is found, so the loader is left for scanListener to hide instead of
     * being hidden at once.
     */
    private boolean cameraFound = false;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        // The order matters: initViews assigns the adapter, the manager and the views that
        // refreshContent reads, and refreshContent shows any groups the manager already has before
        // the scan replaces them.
        initViews();
        refreshContent();
        startScan();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pic_similar_activity;
    }

    private SVGAImageView loadingView;
    private void initViews() {
        loadingView = findViewById(R.id.svga_loading_view);

        // The SVGA file is parsed asynchronously, so the loading view stays empty until onComplete
        // gives it a drawable.
        SVGAParser parser = new SVGAParser(getContext());
        parser.j("demo.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                loadingView.setImageDrawable(drawable);
                loadingView.d();
            }

            @Override
            public void onError() {

            }
        });

        titleView = findViewById(R.id.titletext);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(R.string.similar_photos);

        findViewById(R.id.line).setVisibility(View.GONE);

        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setImageResource(R.mipmap.ic_arrow_back_white);
        backBtn.setOnClickListener(this);

        emptyView = findViewById(R.id.nophotoes);

        contentView = findViewById(R.id.contain_photo);

        selectedCountView = findViewById(R.id.pic_select_num);
        selectedSizeView = findViewById(R.id.pic_selectsize);

        slideSwitch = findViewById(R.id.slide);
        slideSwitch.setSlideListener(this);

        recyclerView = findViewById(R.id.recyclerView);

        adapter = new RenriVexAdapter(this, this);
        selectAllBox = findViewById(R.id.all);
        selectAllBox.setOnClickListener(this);

        deleteButton = findViewById(R.id.del);
        deleteButton.setOnClickListener(this);

        // The manager is a process-wide singleton, so groups and selection left from an earlier
        // visit can still be present when refreshContent first runs.
        imageManager = RenriVexManager.getInstance();
        imageManager.setImageLoader(new GlideImageLoader());

        // 先创建删除确认对话框
        deleteDialog = new AlertDialog.Builder(this, R.style.DetailDialog)
            .setTitle(R.string.delete_warn_title)
            .setMessage(R.string.delete_warn_content)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For non-VIP users the method returns before the progress dialog is built and
                    // the task is executed, so nothing is deleted.
                    if (!UserManager.getInstance().isVip()) {
                            openActivity(VipActivity.class);
                            return;
                    }
                    // showDeleteProgress has to run first because it creates the progressDialog
                    // configured next; the max is the number of images selected at this moment.
                    showDeleteProgress();
                    progressDialog.setMax(imageManager.getSelectedImages().size());
                    dialog.dismiss();
                    progressDialog.show();
                    // AlertDialog.getButton returns null until the dialog has been created, so the
                    // Cancel color is set only after show.
                    progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.background_color_blue));
                    deleteTask.execute();
                }
            })
            .create();

    }

    /**
     * Receives progress from DeleteTask; index is read as a position in the manager's selected
     * list.
     */
    private DeleteListener deleteListener = new DeleteListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onItemDeleted(int index, int total) {
            // Indexes outside the current selected list are skipped, for example once Cancel has
            // emptied the list while the task is still reporting.
            if (index < imageManager.getSelectedImages().size()) {
                // The selected list itself is not shrunk here, so its positions stay lined up with
                // the task's indexes until onFinish clears it.
                adapter.onImageDeleted(index);
                // The deleted item leaves the manager list that holds it, whatever its best flag
                // says after the switch cleared the flags.
                if (imageManager.getBestImages().contains(imageManager.getSelectedImages().get(index)))
                    imageManager.getBestImages().remove(imageManager.getSelectedImages().get(index));
                else
                    imageManager.getOtherImages().remove(imageManager.getSelectedImages().get(index));
                // The bar shows the index reported by the task, out of the max set when deletion
                // was confirmed.
                progressDialog.setProgress(index);
            }
        }

        @Override
        public void onFinish() {
            // Clearing and notifying resets the counter, size, delete button and select-all box;
            // the grid is then swapped for the empty view when neither the best nor the other list
            // has anything left.
            imageManager.clearSelectedImages();
            imageManager.notifySelectionChanged();
            if (imageManager.getOtherImages().size() == 0
                && imageManager.getBestImages().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            progressDialog.dismiss();
            Toast.makeText(PicSimilarActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
        }
    };

    private void showLoading() {
        // Returns if initViews has not assigned the view yet.
        if(loadingView == null) return;
        loadingView.setVisibility(View.VISIBLE);
        loadingView.d();
    }

    public void hideLoading() {
        if(loadingView == null) return;
        loadingView.f();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 刷新内容
     */
    private void refreshContent() {
        // Called from initView and again from scanListener when the scan ends, so every setup step
        // below either replaces what it set before or checks for it first.
        selectedCountView.setText(String.valueOf(imageManager.getSelectedImages().size()));
        selectedSizeView.setText(Formatter.formatFileSize(this, getSelectedSize()));

        // refreshContent runs again when the scan ends, so what it registers is registered once.
        imageManager.removeSelectionListener(this);
        imageManager.addSelectionListener(this);

        List<ImageGroup> groups = imageManager.getImageGroups();

        // Adds up the byte sizes of all images in all groups; content is shown only when there is
        // at least one group and the sum is non-zero, so groups whose items all have size 0 still
        // show the empty view.
        long totalSize = 0;
        for (int i = 0; i < imageManager.getImageGroups().size(); i++) {
            for (int j = 0; j < imageManager.getImageGroups().get(i).getImages().size(); j++)
                totalSize += imageManager.getImageGroups().get(i).getImages().get(j).size;
        }

        if (groups != null && groups.size() != 0 && totalSize != 0) {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // The adapter is handed the manager's current group list on each refresh, so a finished
        // scan replaces what was drawn before.
        adapter.setActivity(this);
        adapter.setGroups(groups);

        // Turning off change animations stops cells from flashing when selection changes call
        // notifyItemRangeChanged; setChangeDuration(0) below serves the same purpose.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Checked means best images are excluded. setChecked also calls the listener, which is
        // this activity, so this line runs onSwitchChanged and rewrites best flags and selection
        // to match the manager's best-included flag.
        slideSwitch.setChecked(!imageManager.isBestIncluded());
        selectAllBox.setChecked(imageManager.isSelectAll());

        // A new layout manager is set on each refresh, but the spacing decoration is added only
        // when none exists yet, so repeated refreshes do not stack spacing.
        GridLayoutManager layoutManager = new GridLayoutManager(this, GRID_COL);
        layoutManager.setSpanSizeLookup(new PicSpanSizeLookup(adapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(8), GRID_COL));
        recyclerView.setAdapter(adapter);
        recyclerView.getItemAnimator().setChangeDuration(0);

        recyclerView.setHasFixedSize(true);
        // Old scroll listeners are removed first, so repeated refreshes leave a single listener.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Glide requests are paused while the list is dragged or settling and resumed
                    // on idle only if they were paused; the isDestroyed check skips Glide calls
                    // once the activity is gone.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //RecyclerView没有新的滚动事件就触发
                        if (isLoadPaused) {
                            //super.isDestroyed()对版本有限制
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                                return;
                            }
                            Glide.with(getApplicationContext()).resumeRequests();
                        }
                        isLoadPaused = false;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        isLoadPaused = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                            return;
                        }
                        // Glide.with on the application context returns the application-scoped
                        // request manager, so the pause applies to requests made through it.
                        Glide.with(getApplicationContext()).pauseRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * On finish the groups are read back from imageManager through refreshContent; the result
     * argument is not used.
     */
    private ScanListener scanListener = new ScanListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onScanFinished(List<ImageGroup> result) {
            hideLoading();
            refreshContent();
        }
    };

    /**
     * 未选中的非最佳图片
     */
    private ArrayList<ImageItem> getUnselectedOthers() {
        // Used by selectAll when best images are excluded, so items already in the selected list
        // are not added to it twice.
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        for (int i = 0; i < imageManager.getOtherImages().size(); i++) {
            if (!imageManager.getOtherImages().get(i).isSelect())
                imageItems.add(imageManager.getOtherImages().get(i));
        }
        return imageItems;
    }

    /**
     * 未选中的最佳图片
     */
    private ArrayList<ImageItem> getUnselectedBest() {
        // Used when the switch is turned off while select-all is on, so only best images not yet
        // selected are added.
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        for (int i = 0; i < imageManager.getBestImages().size(); i++) {
            if (!imageManager.getBestImages().get(i).isSelect())
                imageItems.add(imageManager.getBestImages().get(i));
        }
        return imageItems;
    }

    /**
     * Unlike refreshContent, this checks only for groups, not their total size, and does not
     * rebuild the layout or listeners.
     */
    private void updateVisibility() {
        List<ImageGroup> groups = imageManager.getImageGroups();

        if (groups != null && groups.size() != 0) {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter.setGroups(groups);
    }

    /**
     * 确保Best字段为false
     */
    private void clearBestFlags() {
        // Called when the switch is turned off, that is when best images become selectable.
        for (int i = 0; i < imageManager.getBestImages().size(); i++)
            imageManager.getBestImages().get(i).setBest(false);
    }

    /**
     * 确保Best字段为true
     */
    private void markAllBest() {
        // Called when the switch is turned on, that is when best images are excluded from
        // selection.
        for (int i = 0; i < imageManager.getBestImages().size(); i++)
            imageManager.getBestImages().get(i).setBest(true);
    }

    private PicScanner scanner;
    private void startScan() {
        showLoading();
        // Nothing else is called on the scanner here; its folder list comes back through
        // onFolderListLoaded.
        scanner = new PicScanner(this, Environment.getExternalStorageDirectory().getAbsolutePath(), this);
    }

    @Override
    public void onImageClick(int groupPos, int itemPos) {
        List<ImageGroup> groups = imageManager.getImageGroups();
        // Turns the group and item position into one flat index by adding up the sizes of all
        // earlier groups: with groups of 3 and 4 images, groupPos 1 and itemPos 2 give 3 + 2 = 5.
        // Group indexes past the end of the list are skipped.
        int currentPos = 0;
        for (int i = 0; i < groupPos; i++) {
            if (i < groups.size()) {
                currentPos += groups.get(i).getImages().size();
            }
        }
        currentPos += itemPos;

        Intent intent = new Intent(this, PicPreviewActivity.class);
        intent.putExtra("selected_image_position", currentPos);
        // The manager's image list is rebuilt as all groups joined in order, so currentPos points
        // at the clicked image within it.
        imageManager.getImages().clear();
        for (int i = 0; i < groups.size(); i++)
            imageManager.getImages().addAll(groups.get(i).getImages());
        intent.putExtra("isOrigin", true);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    /**
     * 全选按钮动作
     */
    public void selectAll() {
        // The flag is flipped first, and the branches below act on its new value.
        imageManager.setSelectAll(!imageManager.isSelectAll());
        if (imageManager.isSelectAll()) {
            // With best images included, the selection is rebuilt as all other images followed by
            // all best images, each marked selected. Without them, only the unselected other
            // images are appended to the current selection.
            if (imageManager.isBestIncluded()) {
                imageManager.clearSelectedImages();
                imageManager.getSelectedImages().addAll(imageManager.getOtherImages());
                imageManager.getSelectedImages().addAll(imageManager.getBestImages());
                for (int i = 0; i < imageManager.getSelectedImages().size(); i++)
                    imageManager.getSelectedImages().get(i).setSelect(true);
            } else {
                imageManager.getSelectedImages().addAll(getUnselectedOthers());
                for (int i = 0; i < imageManager.getSelectedImages().size(); i++)
                    imageManager.getSelectedImages().get(i).setSelect(true);
            }
            // The range covers every image plus one position per group.
            adapter.notifyItemRangeChanged(0, imageManager.getBestImages().size() + imageManager.getOtherImages().size() + imageManager.getImageGroups().size());
        } else {
            // Both branches clear the flags of the items in the selected list before the list
            // itself is cleared; clearing first would lose the items whose flags need resetting.
            if (imageManager.isBestIncluded()) {
                for (int i = 0; i < imageManager.getSelectedImages().size(); i++)
                    imageManager.getSelectedImages().get(i).setSelect(false);
            } else {
                for (int i = 0; i < imageManager.getSelectedImages().size(); i++)
                    imageManager.getSelectedImages().get(i).setSelect(false);
            }
            adapter.notifyItemRangeChanged(0, imageManager.getBestImages().size() + imageManager.getOtherImages().size() + imageManager.getImageGroups().size());
            imageManager.clearSelectedImages();
        }
        imageManager.notifySelectionChanged();
    }

    @Override
    public void onFolderListLoaded(List<ImageFolder> folderList) {
        // The gate is closed before anything else, so a second folder list does not start another
        // scan.
        if (folderScanNeeded) {
            folderScanNeeded = false;
            // With no folders, or no Camera folder, no scan runs and the loading ends here.
            if (folderList == null || folderList.size() == 0) {
                hideLoading();
                return;
            }

            // The loop does not stop at the first match, so every folder whose name equals
            // "Camera" exactly, case-sensitive, starts its own scan task, and folderLoader keeps
            // only the last one.
            for (int i = 0; i < folderList.size(); i++) {
                if (folderList.get(i).name.equals("Camera")) {
                    //我们只需要相机里的，过滤其他图片
                    cameraFound = true;
                    folderLoader = new RenriVexScanTask(this, scanListener);
                    folderLoader.execute(folderList.get(i).images);
                }
            }
            // When no Camera folder matched, no task will call scanListener, so the loader is
            // hidden here.
            if (!cameraFound) {
                hideLoading();
            }
        }
    }

    /**
     * The dialog is determinate and horizontal, and it is not cancelable with back or an outside
     * tap, so only its Cancel button stops the deletion.
     */
    public void showDeleteProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.deleting);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel interrupts the task, clears the selected flags and then the list,
                // notifies listeners and redraws the whole grid.
                deleteTask.cancel(true);
                for (int i = 0; i < imageManager.getSelectedImages().size(); i++)
                    imageManager.getSelectedImages().get(i).setSelect(false);
                imageManager.clearSelectedImages();
                imageManager.notifySelectionChanged();
                adapter.notifyDataSetChanged();
                Toast.makeText(PicSimilarActivity.this, R.string.delete_cancel, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del:
                // Built here rather than at confirm time; the dialog's Delete button executes this
                // instance.
                deleteTask = new DeleteTask(this, deleteListener);
                deleteDialog.show();
                break;
            case R.id.all:
                selectAll();
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onSwitchChanged(boolean checked, View view) {
        // Checked means best images are excluded: every best image gets its best flag set and,
        // under select-all, best images are unselected and removed from the selection. Unchecked
        // reverses this and, under select-all, adds the best images that are missing. This also
        // runs from setChecked in refreshContent and from the switch's animation end.
        if (view.getId() == R.id.slide) {
            if (checked) {
                markAllBest();
                imageManager.setBestIncluded(false);
                if (imageManager.isSelectAll()) {
                    for (int i = 0; i < imageManager.getBestImages().size(); i++)//开启switch状态下，不需要选择BEST
                        imageManager.getBestImages().get(i).setSelect(false);
                    imageManager.getSelectedImages().removeAll(imageManager.getBestImages());
                }
            } else {
                clearBestFlags();
                imageManager.setBestIncluded(true);
                if (imageManager.isSelectAll()) {
                    imageManager.getSelectedImages().addAll(getUnselectedBest());
                    for (int i = 0; i < imageManager.getBestImages().size(); i++)
                        imageManager.getBestImages().get(i).setSelect(true);
                }
            }
            adapter.notifyItemRangeChanged(0, imageManager.getBestImages().size() + imageManager.getOtherImages().size() + imageManager.getImageGroups().size());
            imageManager.notifySelectionChanged();
        }
    }

    private RenriVexScanTask folderLoader;
    private TextView titleView;

    /**
     * 获取已选图片的大小
     */
    private long getSelectedSize() {
        // Adds up the byte size of each selected image into a long, the unit that
        // Formatter.formatFileSize expects.
        long size = 0;
        for (int i = 0; i < imageManager.getSelectedImages().size(); i++)
            size += imageManager.getSelectedImages().get(i).size;
        return size;
    }

    @Override
    public void onSelectionChanged() {
        selectedSizeView.setText(Formatter.formatFileSize(this, getSelectedSize()));
        selectedCountView.setText(String.valueOf(imageManager.getSelectedImages().size()));

        // With an empty selection the delete button turns grey, shows the plain label and stops
        // taking clicks; otherwise it shows the selected count.
        if (imageManager.getSelectedImages().size() != 0) {
            deleteButton.setTextColor(getResources().getColor(R.color.pic_del_button_text_select_color));
            deleteButton.setBackground(getResources().getDrawable(R.drawable.bg_radius_button_red));
            deleteButton.setText(getString(R.string.Delete_size, String.valueOf(imageManager.getSelectedImages().size())));
            deleteButton.setClickable(true);
        } else {
            deleteButton.setTextColor(getResources().getColor(R.color.pic_del_button_text_unselect_color));
            deleteButton.setBackground(getResources().getDrawable(R.drawable.bg_radius_button_gray));
            deleteButton.setText(getString(R.string.Delete));
            deleteButton.setClickable(false);
        }

        // The select-all box is derived rather than stored: it is checked when the selection holds
        // every other image, plus every best image when those are included. containsAll of an
        // empty list is true, so with no images left the box shows checked.
        if (imageManager.isBestIncluded()) {
            if (imageManager.getSelectedImages().containsAll(imageManager.getBestImages()) && imageManager.getSelectedImages().containsAll(imageManager.getOtherImages())) {
                selectAllBox.setChecked(true);
                imageManager.setSelectAll(true);
            } else {
                selectAllBox.setChecked(false);
                imageManager.setSelectAll(false);
            }
        } else {
            if (imageManager.getSelectedImages().containsAll(imageManager.getOtherImages())) {
                selectAllBox.setChecked(true);
                imageManager.setSelectAll(true);
            } else {
                selectAllBox.setChecked(false);
                imageManager.setSelectAll(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running delete task is cancelled, while the scan task is cancelled whenever one
        // was started; removing the listener stops the singleton from calling back into this
        // finished activity.
        if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        if (folderLoader != null) {
            folderLoader.cancel(true);
        }
        imageManager.removeSelectionListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without extras are ignored, including a plain back result.
        if (data == null || data.getExtras() == null)
            return;

        // The preview case has no break, so it falls through, and both cases end with a full
        // adapter refresh.
        switch (resultCode) {
            case RESULT_CODE_PREVIEW:
                //对应的是从 delete 删除后然后返回到PreviewActivity，最后从PreviewActivity接收到的数据
                updateVisibility();
                imageManager.notifySelectionChanged();
                if (imageManager.getOtherImages().size() == 0
                    && imageManager.getBestImages().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            case RESULT_CODE_BACK:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reopens the gate so the next folder list received is scanned again.
        folderScanNeeded = true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Selection state lives in the singleton, so it is saved and restored through the manager
        // rather than through the activity's own fields.
        RenriVexManager.getInstance().saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        RenriVexManager.getInstance().restoreState(savedInstanceState);
    }
}
