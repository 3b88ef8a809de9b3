/*
 * Shows scanned files of one kind as RecyclerView rows and lets the user tick them or open a
 * details dialog. The adapter reads rows directly from the list passed in and never copies it, so
 * the caller and the adapter share the same FileItem objects. Ticking a row flips that item's
 * checked flag, redraws every row and then calls the refresh callback so the owner can react to
 * the new selection. Tapping elsewhere on a row opens a dialog with size, date and path, and its
 * positive button hands the file to FileChooser.openFile.
 */
package app.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvafen.filecleaner.R;
import com.syvafen.filecleaner.utils.FileSizeFormatter;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class BigFileAdapter extends RecyclerView.Adapter<BigFileAdapter.FileViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<FileItem> fileList;
    /**
     * Chooses the row icon in bind: 0 loads a video thumbnail, while 1 and 2 show fixed audio and
     * document icons.
     */
    private int fileType;
    /**
     * Called after each tick toggle, once the rows have been asked to redraw.
     */
    private RefreshCallback callback;

    public BigFileAdapter(Context context, int fileType, List<FileItem> fileList, RefreshCallback callback) {
        this.context = context;
        this.fileType = fileType;
        this.fileList = fileList;
        this.callback = callback;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(FileViewHolder fileViewHolder, int position) {
        // Rows map one to one onto fileList, so the list must not change size unless the adapter
        // is notified.
        fileViewHolder.bind(fileList.get(position));
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = inflater.inflate(R.layout.item_file_layout, viewGroup, false);
        FileViewHolder fileViewHolder = new FileViewHolder(view);
        return fileViewHolder;
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    class FileViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        ImageView thumb;
        ImageView selectedIcon;
        TextView nameView;
        TextView timeView;
        TextView sizeView;
        RelativeLayout checkLayout;

        FileViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumb = (ImageView)itemView.findViewById(R.id.file_thumb);
            nameView = (TextView)itemView.findViewById(R.id.file_name);
            timeView = (TextView)itemView.findViewById(R.id.file_time);
            sizeView = (TextView)itemView.findViewById(R.id.file_size);
            checkLayout = (RelativeLayout) itemView.findViewById(R.id.layout_file_check);
            selectedIcon = (ImageView) itemView.findViewById(R.id.file_selected);
        }

        /**
         * Called on every bind, so each listener set here replaces the one left from the view's
         * previous item.
         */
        void bind(final FileItem fileItem){
            // 设置图标
            switch (fileType) {
                // Any fileType other than 0, 1 or 2 leaves thumb unchanged, so a recycled row
                // keeps its old image.
                case 0:
                    RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_file_video);
                    // The placeholder shows until Glide finishes loading from the local file Uri.
                    Glide.with(context).load(Uri.fromFile(new File(fileItem.getPath()))).apply(options).into(thumb);
                    break;
                case 1:
                    thumb.setImageResource(R.mipmap.icon_file_audio);
                    break;
                case 2:
                    thumb.setImageResource(R.mipmap.icon_file_document);
                    break;
            }
            // 设置名称
            nameView.setText(fileItem.getName());
            // 设置修改时间
            String dateString = "";
            DateFormat dateFormat = DateFormat.getDateInstance();
            if (!TextUtils.isEmpty(fileItem.getDate())) {
                // The stored date is whole seconds, so it is multiplied by 1000 to get the
                // milliseconds Date expects; for example "60" becomes 60000 ms. A non-numeric
                // string makes parseLong throw NumberFormatException.
                Date date = new Date(Long.parseLong(fileItem.getDate()) * 1000L);
                dateString = dateFormat.format(date);
            }
            timeView.setText(dateString);
            // 设置大小
            sizeView.setText(FileSizeFormatter.formatFileSize(fileItem.getSize()));
            // 设置选中状态
            final boolean checked = fileItem.isChecked();
            selectedIcon.setImageResource(checked ? R.mipmap.icon_check_on : R.mipmap.icon_check_off);
            checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checked was captured at bind time; notifyDataSetChanged rebinds every row,
                    // so the next listener captures the new value and a second tap flips it back,
                    // false to true and then true to false.
                    fileItem.setChecked(!checked);
                    BigFileAdapter.this.notifyDataSetChanged();
                    callback.onSelectionChanged();
                }
            });
            // 设置点击监听
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String path = fileItem.getPath();
                    // A row with no path, or whose file has since been removed, opens nothing.
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    final File file = new File(path);
                    if (!file.exists()) {
                        return;
                    }
                    // 显示文件详细信息的对话框
                    AlertDialog.Builder detailBuilder = new AlertDialog.Builder(context, R.style.DetailDialog);
                    detailBuilder.setTitle(fileItem.getName());
                    View detailView = inflater.inflate(R.layout.detail_view,null);
                    detailBuilder.setView(detailView);
                    detailBuilder.setNegativeButton(R.string.cancel_btn,null);
                    detailBuilder.setPositiveButton(R.string.Open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FileChooser.openFile(context, file);
                        }
                    });
                    // The dialog is shown before its fields are filled; this works because
                    // detailView is the same view object the dialog displays.
                    detailBuilder.create().show();
                    // 设置文件大小
                    TextView sizeView = (TextView)detailView.findViewById(R.id.size);
                    // The null checks let detail_view leave out any of these fields.
                    if (sizeView != null) {
                        sizeView.setText(FileSizeFormatter.formatFileSize(fileItem.getSize()));
                    }
                    // 设置修改时间
                    String dateString = "";
                    TextView dateView = (TextView)detailView.findViewById(R.id.date);
                    DateFormat dateFormat = DateFormat.getDateInstance();
                    if (!TextUtils.isEmpty(fileItem.getDate())) {
                        Date date = new Date(Long.parseLong(fileItem.getDate()) * 1000L);
                        dateString = dateFormat.format(date);
                    }
                    if (dateView != null) {
                        dateView.setText(dateString);
                    }
                    // 设置文件路径
                    TextView pathView = (TextView)detailView.findViewById(R.id.path);
                    if (pathView != null) {
                        pathView.setText(fileItem.getPath());
                        // A TextView with marquee ellipsizing only scrolls long text while it is
                        // selected.
                        pathView.setSelected(true);
                    }
                }
            });
        }
    }

}
