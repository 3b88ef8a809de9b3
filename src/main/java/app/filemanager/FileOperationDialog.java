/*
 * Shows a non-cancelable progress dialog for a file operation, with a title, the current file
 * path, a bar with a percent label and a count such as "3/10". setFileInfo starts a new file: it
 * stores the file's index and the total and resets the bar to 0. setProgress then moves the bar
 * and redraws the count from those stored values, so setFileInfo must be called first. The cancel
 * and hide buttons call the matching ActionListener method and then dismiss the dialog.
 */
package app.filemanager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvafen.filecleaner.R;

public class FileOperationDialog extends Dialog implements View.OnClickListener {
    private TextView titleView; //标题
    private TextView cancelButton; //取消按钮
    private TextView hideButton; //隐藏按钮
    private ProgressBar progressBar; //进度条
    private TextView percentView; //百分比
    private TextView pathView; //文件路径
    private TextView countView; //当前进度条，比如：1/5
    private Context context; //上下文
    private ActionListener listener;
    private int current;
    private int total;
    private String currentPath;


    public interface ActionListener {
        void onHide();
        void onCancel();
    }

    public FileOperationDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        // Views are looked up once here and every setter below writes to them, so the layout must
        // provide each of these ids.
        initViews();
    }

    public FileOperationDialog(Context context, ActionListener listener) {
        this(context);
        this.listener = listener;
    }

    private void initViews() {
        try {
            setContentView(R.layout.file_operate_progress);
        } catch (NumberFormatException e) {
        }
        this.titleView = (TextView) findViewById(R.id.title);
        this.cancelButton = (TextView) findViewById(R.id.cancel);
        this.hideButton = (TextView)findViewById(R.id.hide);
        this.percentView = (TextView)findViewById(R.id.percentage);
        this.pathView = (TextView)findViewById(R.id.file_path);
        this.countView = (TextView)findViewById(R.id.progress_count);
        this.progressBar = (ProgressBar)findViewById(R.id.progress1);
        this.cancelButton.setOnClickListener(this);
        this.hideButton.setOnClickListener(this);
        // Neither back nor a tap outside closes the dialog; only the two buttons, through onClick,
        // or an explicit dismiss from the caller do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setTitle(String title) {
        if(title == null) {
            title = "";
        }
        titleView.setText(title);
    }

    public void setFileInfo(String filePath, int index, int count) {
        this.total = count;
        if(filePath == null) {
            filePath = "";
        }
        currentPath = filePath;
        current = index;
        pathView.setText(filePath);
        // Each new file starts again at 0 percent.
        progressBar.setProgress(0);
        percentView.setText(context.getString(R.string.storage_percent, 0));
        countView.setText(context.getString(R.string.fraction_format, current, count));
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        percentView.setText(context.getString(R.string.storage_percent, progress));
        // current and total come from the last setFileInfo call; before any such call both are
        // still 0.
        countView.setText(context.getString(R.string.fraction_format, current, total));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (this.listener != null) {
                    this.listener.onCancel();
                    break;
                }
                break;
            case R.id.hide:
                if (this.listener != null) {
                    this.listener.onHide();
                    break;
                }
                break;
            default:
                // Clicks from any other view return here without dismissing.
                return;
        }
        // Reached after cancel or hide whether or not a listener is set, so both buttons always
        // close the dialog.
        dismiss();
    }

}
