/*
 * Full-screen pager over the shared RenriVexManager image list, with a check box, a best-image tag
 * and a delete button for the page in view. The current index is the inherited position field: the
 * page listener updates it, and the check and delete handlers read it, each guarding its item
 * lookup against running past the list. Ticking the box updates the item and the manager's
 * selection. A confirmed delete removes the MediaStore row and the item from the manager's lists,
 * then finishes with result code 1004; back finishes with 1002.
 */
package com.syvafen.filecleaner.renrivex;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvafen.filecleaner.R;
import com.syvafen.filecleaner.manager.UserManager;
import com.syvafen.filecleaner.renrivex.bean.ImageGroup;
import com.syvafen.filecleaner.renrivex.bean.ImageItem;
import com.syvafen.filecleaner.ui.activitys.VipActivity;

import app.filemanager.FileUtils;

import app.scan.StorageInfoUtils;

/**
 * 相似图片预览界面，可勾选或删除当前图片
 */
public class PicPreviewActivity extends PicPreviewBaseActivity implements RenriVexManager.SelectionListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    protected TextView titleText;
    private Button deleteButton;
    private CheckBox allCheckBox;
    private LinearLayout footerBar;

    private CheckBox checkBox;
    private AlertDialog deleteDialog;
    private ImageView bestTag;
    private View checkView;
    /**
     * Read from the isOrigin extra and returned unchanged in each result Intent.
     */
    private boolean isOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isOriginal = getIntent().getBooleanExtra("isOrigin", false);
        checkView = findViewById(R.id.checkView);
        checkBox = findViewById(R.id.cb_check);
        bestTag = findViewById(R.id.besttag);

        titleText = findViewById(R.id.title);

        deleteButton = findViewById(R.id.del);
        deleteButton.setOnClickListener(this);

        allCheckBox = findViewById(R.id.all);
        allCheckBox.setVisibility(View.GONE);
        footerBar = findViewById(R.id.footer_bar);
        // Alpha is zero, so the footer draws over the image with no backdrop.
        footerBar.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the surrounding view toggles the box by hand, then the same checked
                // state is written to the item and reported to the manager along with the page
                // index.
                checkBox.setChecked(!checkBox.isChecked());
                // Returns before get would throw when position is not below the list size, for
                // example position 3 with 3 images.
                if (manager.getImages().size() <= position) {

                    return;
                }
                if (checkBox.isChecked()) {
                    manager.getImages().get(position).setSelect(true);
                } else {
                    manager.getImages().get(position).setSelect(false);
                }
                manager.updateSelection(position, manager.getImages().get(position), checkBox.isChecked());
            }
        });
        // Starting page from the caller, defaulting to the first image.
        position = getIntent().getIntExtra("selected_image_position", 0);
        changed = false;

        manager = RenriVexManager.getInstance();
        // Registered here and removed in onDestroy, so the two calls pair over the activity's
        // life.
        manager.addSelectionListener(this);
        manager.init();
        selectedImages = manager.getSelectedImages();

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new PicPreviewAdapter(this, manager.getImages());
        pagerAdapter.setOnViewTapListener(new PicPreviewAdapter.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                onPhotoTap();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Passing false jumps straight to the starting page without a scroll animation.
        viewPager.setCurrentItem(position, false);

        // The title uses a 1-based index, for example position 0 in a list of 12 gives the
        // arguments 1 and 12.
        titleText.setText(getString(R.string.ip_preview_image_count, position + 1, manager.getImages().size()));

        ImageItem image = null;
        // An out-of-range starting position leaves image null, so the check box and the tag keep
        // their layout defaults.
        if (manager.getImages().size() > position) {
            image = manager.getImages().get(position);
        }
        if (image != null) {
            boolean isSelected = manager.isSelected(image);
            checkBox.setChecked(isSelected);
            // INVISIBLE rather than GONE keeps the tag's space, so the layout does not shift
            // between pages.
            if (image.getBest()) {
                bestTag.setVisibility(View.VISIBLE);
            } else {
                bestTag.setVisibility(View.INVISIBLE);
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int p) {
                // The title is updated even when the bounds check below returns, so the counter
                // still follows the pager.
                position = p;
                titleText.setText(getString(R.string.ip_preview_image_count, position + 1, manager.getImages().size()));
                if (manager.getImages().size() <= position) {
                    return;
                }
                ImageItem imageItem = manager.getImages().get(position);
                boolean isSelected = manager.isSelected(imageItem);
                checkBox.setChecked(isSelected);
                if (imageItem.getBest()) {
                    bestTag.setVisibility(View.VISIBLE);
                } else {
                    bestTag.setVisibility(View.INVISIBLE);
                }
            }
        });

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
                        // Users who are not VIP are sent to VipActivity, and nothing is deleted.
                        if (!UserManager.getInstance().isVip()) {
                            Intent intent = new Intent(PicPreviewActivity.this, VipActivity.class);
                            startActivity(intent);
                            return;
                        }

                        Uri storageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver cr = getContentResolver();
                        // Read before any list is changed, so this path and delImage below refer
                        // to the same image.
                        String delPath = manager.getImages().size() > position ? manager.getImages().get(position).path : null;
                        //开始删除图片
                        if (delPath == null) {
                            return;
                        }
                        Toast.makeText(PicPreviewActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();

                        // The path goes through FileUtils.formatPath, and that form is both
                        // matched against the DATA column and handed to the media scan.
                        delPath = FileUtils.formatPath(delPath);
                        // Deletes the MediaStore row whose DATA column equals the path; the path
                        // is bound to the ? placeholder rather than joined into the selection
                        // string.
                        cr.delete(storageUri, MediaStore.Images.Media.DATA + "=?", new String[]{delPath});


                        StorageInfoUtils.scanFiles(PicPreviewActivity.this, delPath);


                        ImageItem delImage = manager.getImages().size() > position ? manager.getImages().get(position) : null;


                        // List.remove matches by equals, so the image is taken out of every group
                        // that holds it, and the other groups are left unchanged.
                        for (int k = 0; k < manager.getImageGroups().size(); k++) {
                            if (delImage != null) {
                                manager.getImageGroups().get(k).getImages().remove(delImage);
                            }
                        }
                        if (delImage != null) {
                            manager.getSelectedImages().remove(delImage);
                            // Best images and the rest are kept in separate lists, so getBest
                            // decides which list the item is removed from.
                            if (delImage.getBest()) {
                                manager.getBestImages().remove(delImage);
                            } else {
                                manager.getOtherImages().remove(delImage);
                            }
                        }

                        // Refreshes the pager for the shortened list before the activity closes.
                        PagerAdapter adapter = viewPager.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("isOrigin", isOriginal);
                        // Result code 1004 is set only on this delete path; both back paths set
                        // 1002.
                        setResult(1004,intent);
                        finish();
                    }
                }).create();
    }


    public void onPhotoTap() {
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isOrigin", isOriginal);
        setResult(1002, intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        manager.removeSelectionListener(this);
        super.onDestroy();
    }

    @Override
    public void onSelectionChanged() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same result as onBackPressed: code 1002 with the isOrigin extra.
            case R.id.back:
                Intent intent = new Intent();
                intent.putExtra("isOrigin", isOriginal);
                setResult(1002, intent);
                finish();
                break;
            case R.id.del:
                // Deletion waits for the dialog's positive button; the dialog is built once in
                // onCreate and shown again on each tap.
                deleteDialog.show();
                break;
        }
    }
}
