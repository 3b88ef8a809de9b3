/*
 * Binds a list of APK-file records to RecyclerView rows that show the file name, version, size and
 * an install-status line, with an action button labelled by that status. Rows also have a
 * collapsible panel and a selection checkbox. setItems keeps the caller's list and resets panel
 * state. onBindViewHolder restores each panel and fills the row through the holder's bind. Holder
 * handlers change the AppBean's selected flag themselves before notifying the listeners, so the
 * list and callers share selection state.
 */
package app.filemanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvafen.filecleaner.R;
import com.syvafen.filecleaner.mvp.model.AppBean;
import com.syvafen.filecleaner.utils.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

import data.AppDataHolder;

public class UninstallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list rather than null, so size checks work even before setItems.
     */
    private List<AppBean> items= new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnItemCheckListener checkListener;
    private int itemCount = 0;
    private Context context;
    /**
     * Panel state by adapter position: 8 means expanded, 16 means collapsed, and a missing entry
     * (0) means collapsed.
     */
    private SparseIntArray detailStates;
    private LayoutInflater inflater;

    public  UninstallAdapter(Context context) {
        this.context = context;
        detailStates = new SparseIntArray();
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored. Otherwise the count is cached and panel state is dropped, because
     * the old positions no longer apply.
     */
    public void setItems(List<AppBean> items) {
        if (items == null) {
            return;
        }
       this.items = items;
        itemCount = items.size();
        detailStates.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.checkListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        UninstallViewHolder uninstallViewHolder = (UninstallViewHolder) holder;
        uninstallViewHolder.extension.setTag(pos);
        // Restores the panel for a recycled view. For example, a stored 8 shows it, while 16 or no
        // entry hides it.
        uninstallViewHolder.extension.setVisibility((detailStates.get(pos) == LinearLayout.GONE
                ? LinearLayout.VISIBLE : LinearLayout.GONE));
        // Binding is skipped when the cached count is larger than the list's current size.
        if (pos < items.size()) {
            uninstallViewHolder.bind(items.get(pos));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rcv_app_uninstall,parent, false);
        return new UninstallViewHolder(view);
    }

    public class UninstallViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView description;
        private TextView version;
        private TextView size;
        private LinearLayout extension;
        private TextView openButton;
        private TextView folderButton;
        private ImageView checkBox;

        public UninstallViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_apk_icon);
            name = itemView.findViewById(R.id.tv_apk_name);
            description = itemView.findViewById(R.id.tv_apk_desc);
            extension = itemView.findViewById(R.id.ll_apk_item_extension);
            version  = itemView.findViewById(R.id.tv_apk_version);
            size = itemView.findViewById(R.id.tv_apk_size);
            openButton = itemView.findViewById(R.id.tv_apk_open);
            folderButton = itemView.findViewById(R.id.tv_apk_folder);
            checkBox = itemView.findViewById(R.id.file_selected);
            itemView.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 while not laid out, or past the end if the list shrank; both are ignored.
                    int pos = getLayoutPosition();
                    if (pos < 0 || pos >= items.size()) {
                        return;
                    }
                    int state = extension.getVisibility();
                    boolean isSelect = items.get(pos).isSelect();
                    // 非 0 模式下点击展开/收起详情，0 模式下点击切换选中
                    if (AppDataHolder.getItemClickMode() != 0) {
                        state = LinearLayout.GONE == state ? LinearLayout.VISIBLE : LinearLayout.GONE;
                        extension.setVisibility(state);
                    } else {
                        // Without a click listener, a click in select mode changes nothing.
                        if (itemClickListener != null) {
                            items.get(pos).setSelect(!isSelect);
                            itemClickListener.onItemClick(v, pos, !isSelect);
                        }
                    }
                    // Stored in both modes. After a toggle to VISIBLE (0) the value is 8; after a
                    // toggle to GONE (8) it is 16. In select mode the current visibility is
                    // recorded unchanged.
                    detailStates.put(pos, LinearLayout.GONE + state);
                }
            }));
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press can only select. It reports only when it changes the flag, and it
                    // returns true so that no click follows.
                    if (itemLongClickListener != null) {
                        int pos = getLayoutPosition();
                        if (pos < 0 || pos >= items.size()) {
                            return true;
                        }
                        if (!items.get(pos).isSelect()) {
                            items.get(pos).setSelect(true);
                            itemLongClickListener.onItemLongClick(v, pos, true);
                        }
                    }
                    return true;
                }
            });
            openButton.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        int pos = getLayoutPosition();
                        if (pos < 0 || pos >= items.size()) {
                            return;
                        }
                        boolean isSelect = items.get(pos).isSelect();
                        // True here means the item was selected and has just been cleared. False
                        // means it was not selected.
                        if (isSelect) {
                            items.get(pos).setSelect(false);
                            itemClickListener.onItemClick(v, pos, true);
                        } else {
                            itemClickListener.onItemClick(v, pos, false);
                        }
                    }
                }
            }));
            folderButton.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the same way as the open button; the caller distinguishes the two by
                    // the view passed.
                    if (itemClickListener != null) {
                        int pos = getLayoutPosition();
                        if (pos < 0 || pos >= items.size()) {
                            return;
                        }
                        boolean isSelect = items.get(pos).isSelect();
                        if (isSelect) {
                            items.get(pos).setSelect(false);
                            itemClickListener.onItemClick(v, pos, true);
                        } else {
                            itemClickListener.onItemClick(v, pos, false);
                        }
                    }
                }
            }));

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag and redraws the checkbox at once, with no rebind. Nothing
                    // happens without a check listener.
                    if (checkListener != null) {
                        int pos = getLayoutPosition();
                        if (pos < 0 || pos >= items.size()) {
                            return;
                        }
                        boolean isSelect = !items.get(pos).isSelect();
                        checkBox.setImageResource(isSelect ? R.drawable.check_box_z3_04 : R.drawable.check_box_z2_04);
                        items.get(pos).setSelect(isSelect);
                        checkListener.onItemCheck(pos, isSelect);
                    }
                }
            });

        }

        /**
         * Fills every view so a recycled holder shows nothing from an earlier row.
         */
        private void bind(AppBean item) {
            String name_  = item.getFileName();
            String packageName = item.getPackageName();
            int state = item.getApkStats();
            String codeSize = item.getCodeSize();
            String version_ = item.getVersionName();
            boolean isSelect = item.isSelect();
            checkBox.setImageResource(isSelect ? R.drawable.check_box_z3_04 : R.drawable.check_box_z2_04);
            try {
                // Loads the icon of the installed package with that name through Glide, using a
                // placeholder while loading and the APK image on error. If no such package is
                // installed, the APK image is set directly.
                int packIcon = context.getPackageManager().getApplicationInfo(packageName,0).icon;
                Glide.with(context).load(Uri.parse("android.resource://" + packageName + "/drawable/" + packIcon))
                        .placeholder(R.drawable.icon_white).error(R.mipmap.apk_img).into(icon);
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageResource(R.mipmap.apk_img);
            }
            this.name.setText(name_);
            version.setText(context.getString(R.string.version,version_));
            // isEmpty treats both null and "" as no size, which hides the line.
            if (TextUtils.isEmpty(codeSize)) {
                size.setVisibility(View.GONE);
            } else {
                size.setVisibility(View.VISIBLE);
                size.setText(context.getString(R.string.size,codeSize));
            }
            // The colour and the button label are reset before the status branches, so recycled
            // rows start from the defaults.
            description.setTextColor(context.getResources().getColor(R.color.item_category_desc_color));
            openButton.setText(R.string.open_app);
            // The status picks the text, colour and button label. For example, -2 gives
            // not_installed in the apk_uninstalled colour with an install button. A status of 1
            // gives version_higher in the tab_background colour, also with install.
            if (state == 0 || state == -1) {
                description.setText(R.string.already_installed);
            } else if (state == -2) {
                 description.setTextColor(context.getResources().getColor(R.color.apk_uninstalled));
                 description.setText(R.string.not_installed);
                 openButton.setText(R.string.install);
            } else if (state == 1) {
                description.setTextColor(context.getResources().getColor(R.color.tab_background));
                description.setText(R.string.version_higher);
                openButton.setText(R.string.install);
            }
        }

    }
}
