/*
 * Lists scan categories as RecyclerView rows, each showing a name, advice text and, once finished,
 * the file count and total size. A category's type field drives the row's look: scanning rows show
 * a spinning progress image and a disabled grey button, empty rows show a no-files message and a
 * disabled button, and finished rows enable a green button. That button opens ActivityBigFileList
 * with the row's index as the file_type extra.
 */
package app.scan;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvafen.filecleaner.R;
import com.syvafen.filecleaner.bigfile.ActivityBigFileList;
import com.syvafen.filecleaner.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<FileCategory> categories;
    /**
     * Loaded once and shared by every row in the scanning state.
     */
    private Animation loadingAnimation;

    public FileAdapter(Context context, List<FileCategory> categories) {
        this.context = context;
        this.categories = categories;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loadingAnimation = AnimationUtils.loadAnimation(this.context,R.anim.loading);
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Binds by getAdapterPosition() instead of the position argument, and this same index is
        // later sent as the file_type extra.
        int adapterPosition = vh.getAdapterPosition();
        FileCategory fileCategory = this.categories.get(adapterPosition);
        ((CategoryViewHolder)vh).bind(fileCategory, adapterPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_type_layout, parent, false);
        CategoryViewHolder vh = new CategoryViewHolder(view);
        return vh;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView nameView;
        TextView adviceView;
        TextView totalView;
        ImageView progress;
        Button button;
        View itemView;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.icon = (ImageView)itemView.findViewById(R.id.type_icon);
            this.nameView = (TextView)this.itemView.findViewById(R.id.type_name);
            this.adviceView = (TextView)this.itemView.findViewById(R.id.type_advice);
            this.totalView = (TextView)this.itemView.findViewById(R.id.type_total);
            this.progress = (ImageView)this.itemView.findViewById(R.id.type_progress);
            this.button = (Button)this.itemView.findViewById(R.id.type_button);
        }

        private void bind(final FileCategory fileCategory, final int position){
            int fileType = fileCategory.getType();
            // getFiles() must not be null here, because addAll of null throws
            // NullPointerException.
            ArrayList<FileItem> fileList = fileCategory.getFiles();

            ArrayList<FileItem> files = new ArrayList<FileItem>();
            files.addAll(fileList);
            int count = files.size();

            long totalSize = 0L;
            if (count > 0) {
                for (FileItem file : files) {
                    // Sizes are summed as a long; for two files of 1000 and 2000 the total is
                    // 3000, which FileSizeFormatter turns into display text.
                    totalSize += file.getSize();
                }
            }
            String size = FileSizeFormatter.formatFileSize(totalSize);
            // total_result receives the count and the formatted size, for example 2 and the text
            // for 3000.
            String total = context.getString(R.string.total_result, count, size);

            this.icon.setImageResource(fileCategory.getIconRes());
            this.nameView.setText(fileCategory.getName());
            this.adviceView.setText(fileCategory.getAdvice());
            // 0: 正在扫描, 1: 无文件, 2: 扫描完成
            switch (fileType){
                case 2:
                    // clearAnimation stops the spinner that a recycled row may still be running
                    // from a scanning bind.
                    this.progress.clearAnimation();
                    this.progress.setVisibility(View.GONE);
                    this.totalView.setVisibility(View.VISIBLE);
                    this.totalView.setText(total);
                    this.adviceView.setText(fileCategory.getAdvice());
                    //设置为绿色可用状态
                    button.setEnabled(true);
                    button.setClickable(true);
                    button.setBackgroundResource(R.drawable.bg_button_green);
                    button.setTextColor(context.getResources().getColor(R.color.white));
                    // A new listener is set on each bind so that it captures this row's position.
                    this.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ActivityBigFileList.class);
                            // The row index, not fileCategory.getType(), goes into the file_type
                            // extra.
                            intent.putExtra("file_type", position);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 1:
                    this.totalView.setVisibility(View.GONE);
                    this.progress.clearAnimation();
                    this.progress.setVisibility(View.GONE);
                    // Replaces the advice text set above with the no-files message.
                    this.adviceView.setText( R.string.no_files_found);//无文件
                    //设置为灰色不可用状态
                    button.setBackgroundResource(R.color.button_bg_gray);
                    button.setTextColor(context.getResources().getColor(R.color.button_text));
                    // A disabled button performs no click, even if a listener remains from an
                    // earlier finished bind.
                    button.setEnabled(false);
                    break;
                case 0:
                    this.totalView.setVisibility(View.GONE);
                    this.progress.setVisibility(View.VISIBLE);
                    // The shared animation starts again on every bind of a scanning row.
                    this.progress.startAnimation(loadingAnimation);
                    this.adviceView.setText(R.string.scanning);//正在扫描
                    //设置为灰色不可用状态
                    button.setBackgroundResource(R.color.button_bg_gray);
                    button.setTextColor(context.getResources().getColor(R.color.button_text));
                    button.setEnabled(false);
                    break;
            }
        }
    }
}
