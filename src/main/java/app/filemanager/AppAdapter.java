/*
 * Binds a list of installed-app records to RecyclerView rows that show an icon, a name, a version
 * or usage-age line, a size and an install date, plus a collapsible detail panel and a selection
 * checkbox. setItems keeps the caller's list, clears the per-row panel state and caches the row
 * count. onBindViewHolder then restores each row's panel from detailStates and fills the views
 * through the holder's bind. Handlers in the holder change the AppBean's selected flag directly
 * and then report the position to whichever listener is set. The list and the callers therefore
 * share selection state.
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
import com.syvafen.filecleaner.utils.DateFormatUtils;
import com.syvafen.filecleaner.utils.SafeClickListener;

import java.util.List;

import data.AppDataHolder;

/**
 * 已安装应用列表的 item 显示
 */
public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's own list, held by reference and null until setItems. Because itemCount stays 0
     * until then, no row is bound or clicked before a list exists.
     */
    private List<AppBean> items;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnItemCheckListener checkListener;
    /**
     * Row count captured when setItems runs. It is not updated if the shared list changes later,
     * which is why binding and every handler check positions against items.size().
     */
    private int itemCount = 0;
    private Context context;
    /**
     * Panel state keyed by adapter position: 8 (GONE plus VISIBLE) means expanded and 16 (GONE
     * plus GONE) means collapsed. A position with no entry reads as 0 and is shown collapsed.
     */
    private SparseIntArray detailStates;
    private LayoutInflater inflater;

    public AppAdapter(Context context) {
        this.context = context;
        detailStates = new SparseIntArray();
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and the previous list stays. Panel state is cleared because its keys
     * refer to positions in the old list.
     */
    public void setItems(List<AppBean> items) {
        if (items == null) {
            return;
        }
        this.items = items;
        detailStates.clear();
        itemCount = items.size();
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
        InstallViewHolder viewHolder = (InstallViewHolder) holder;
        viewHolder.extension.setTag(pos);
        // Restores the panel for a recycled view, since the view may have been expanded for
        // another row. For example, a stored 8 shows the panel, while 16 or a missing entry (0)
        // hides it.
        viewHolder.extension.setVisibility((detailStates.get(pos) == LinearLayout.GONE
                ? LinearLayout.VISIBLE : LinearLayout.GONE));
        // Skips filling the row when the cached count is larger than the list's current size.
        if (pos < items.size()) {
            viewHolder.bind(items.get(pos));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rcv_app_install, parent, false);
        return new InstallViewHolder(view);
    }

    /**
     * Views are looked up once per holder, and handlers are attached once. Each handler reads
     * getLayoutPosition at click time, so it acts on whatever row the holder currently shows.
     */
    public class InstallViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView version;
        private TextView spaceText;
        private TextView installDate;
        private LinearLayout extension;
        private TextView openButton;
        private TextView detailsButton;
        private ImageView checkBox;

        public InstallViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_app_icon);
            name = itemView.findViewById(R.id.tv_app_name);
            version = itemView.findViewById(R.id.tv_app_version);
            extension = itemView.findViewById(R.id.ll_app_item_extension);
            spaceText = itemView.findViewById(R.id.tv_app_space);
            installDate = itemView.findViewById(R.id.tv_app_install_date);
            openButton = itemView.findViewById(R.id.tv_app_open);
            detailsButton = itemView.findViewById(R.id.tv_app_details);
            checkBox = itemView.findViewById(R.id.file_selected);
            itemView.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is -1 while the holder is not laid out, and it can exceed the
                    // list if the list shrank. Both cases are ignored.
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
                        // Selection is toggled only when a click listener is set, and the listener
                        // receives the new state.
                        if (itemClickListener != null) {
                            items.get(pos).setSelect(!isSelect);
                            itemClickListener.onItemClick(v, pos, !isSelect);
                        }
                    }
                    // Records the panel state in both modes; in select mode, state is the
                    // unchanged current visibility. For example, expanding gives VISIBLE (0), so 8
                    // is stored and the panel stays expanded after rebinding; collapsing stores
                    // 16.
                    detailStates.put(pos, LinearLayout.GONE + state);
                }
            }));
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press only ever selects an item and never clears it. An already
                    // selected item triggers no callback. Returning true consumes the press, so
                    // the row's click handler does not also run.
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
                        // The flag passed means "was selected and has just been cleared", not the
                        // new state.
                        if (isSelect) {
                            items.get(pos).setSelect(false);
                            itemClickListener.onItemClick(v, pos, true);
                        } else {
                            itemClickListener.onItemClick(v, pos, false);
                        }
                    }
                }
            }));
            detailsButton.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports exactly like the open button; the caller tells the two apart by the
                    // view it receives.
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
                    // Does nothing when no check listener is set. Otherwise it flips the flag and
                    // swaps the checkbox image at once, without rebinding, then reports the new
                    // state.
                    if (checkListener != null) {
                        int pos = getLayoutPosition();
                        if (pos < 0 || pos >= items.size()) {
                            return;
                        }
                        boolean isSelect = !items.get(pos).isSelect();
                        checkBox.setImageResource(isSelect ? R.mipmap.check_box_z3_04 : R.drawable.check_box_z2_04);
                        items.get(pos).setSelect(isSelect);
                        checkListener.onItemCheck(pos, isSelect);
                    }
                }
            });
        }

        /**
         * Sets every view on each call so that a recycled holder shows none of the previous row's
         * content.
         */
        private void bind(AppBean item) {
            String packageName = item.getPackageName();
            String name_ = item.getName();
            String version_ = item.getVersionName();
            String space = item.getCodeSize();
            long time = item.getFirstInstallTime();
            String installTime = DateFormatUtils.format(time, DateFormatUtils.defaultPattern());
            boolean isSelect = item.isSelect();
            checkBox.setImageResource(isSelect ? R.mipmap.check_box_z3_04: R.drawable.check_box_z2_04);
            try {
                // Looks up the app's icon resource id and has Glide load it as an android.resource
                // URI, showing a placeholder while loading and the APK image on failure. If the
                // package is not installed, getApplicationInfo throws and the APK image is set
                // directly.
                int packIcon = context.getPackageManager().getApplicationInfo(packageName, 0).icon;
                Glide.with(context).load(Uri.parse("android.resource://" + packageName + "/drawable/" + packIcon))
                        .placeholder(R.drawable.icon_white).error(R.mipmap.apk_img).into(icon);
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageResource(R.mipmap.apk_img);
            }
            this.name.setText(name_);
            // With access, the line shows how long ago the app was used instead of its version.
            // Every branch sets the colour so a recycled view does not keep the old one. For
            // example, timeType 3 uses the apk_uninstalled colour, and any value outside 0 to 3 is
            // shown like 0.
            if (item.isHaveAccess()) {
                switch (item.getTimeType()) {
                    case 3:
                        version.setText(R.string.overSixMonth);
                        version.setTextColor(context.getResources().getColor(R.color.apk_uninstalled));
                        break;
                    case 2:
                        version.setText(R.string.overThreeMonth);
                        version.setTextColor(context.getResources().getColor(R.color.item_category_desc_color));
                        break;
                    case 1:
                        version.setText(R.string.overOneMonth);
                        version.setTextColor(context.getResources().getColor(R.color.item_category_desc_color));
                        break;
                    case 0:
                        version.setText(R.string.inOneMonth);
                        version.setTextColor(context.getResources().getColor(R.color.item_category_desc_color));
                        break;
                    default:
                        version.setText(context.getString(R.string.inOneMonth));
                        version.setTextColor(context.getResources().getColor(R.color.item_category_desc_color));
                        break;
                }
            } else {
                version.setTextColor(context.getResources().getColor(R.color.item_category_desc_color));
                version.setText(context.getString(R.string.version, version_));
            }
            // isEmpty also treats null as empty, so a missing size hides the line.
            if (TextUtils.isEmpty(space)) {
                spaceText.setVisibility(View.GONE);
            } else {
                spaceText.setVisibility(View.VISIBLE);
                spaceText.setText(context.getString(R.string.space_usage, space));
            }
            installDate.setText(context.getString(R.string.install_date, installTime));
        }
    }
}
