/*
 * Shows a centred progress dialog for uploads with a progress bar on a 0 to 100 scale, a title, a
 * percentage, the total size and the amount sent so far. Each of the three progress setters takes
 * a total and a progress value in the same unit and derives all four displays from them; they
 * differ only in the title they set.
 */
package com.norneren.client.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norneren.client.R;

import java.text.DecimalFormat;

public class ShowProgressDialog extends Dialog implements View.OnClickListener {
    private ProgressBar mProgressBar;
    private TextView current_percent_tv, file_count_size_tv, current_file_count_size_tv, show_title_tv;

    public ShowProgressDialog(Context context) {
        super(context, R.style.myDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back-key cancelling is turned off, so only the owner's code can dismiss this dialog.
        this.setCancelable(false);
        initView();
    }

    public ShowProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public ShowProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    private void initView() {
        initLayoutParams();
        initWidget();
        initLinstener();
    }

    private void initLayoutParams() {
        setContentView(R.layout.dialog_show_progress);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    private void initWidget() {
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        // The bar stays on a 0 to 100 scale; the setters turn each ratio into a whole percent
        // before passing it in.
        mProgressBar.setMax(100);
        current_percent_tv = (TextView) findViewById(R.id.current_percent_tv);
        file_count_size_tv = (TextView) findViewById(R.id.file_count_size_tv);
        current_file_count_size_tv = (TextView) findViewById(R.id.current_file_count_size_tv);
        show_title_tv = (TextView) findViewById(R.id.show_title_tv);

    }

    private void initLinstener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * new DecimalFormat("#.##")带两个小数点
     */
    DecimalFormat df = new DecimalFormat("#.##");

    /**
     * Example: total 5242880 and progress 1048576 give a ratio of 0.2, so the percent text reads
     * "20%", the total text "5M" (total divided by 1024*1024), the bar 20, and the current text
     * "1024.0", because progress divided by 1024 is appended to a string without formatting. A
     * total of zero makes the ratio NaN or infinite.
     */
    public void setProgress(float total, float progress) {
        show_title_tv.setText(R.string.uploading_video);
        float curentPro = progress / total;
        String current_percent = df.format(curentPro * 100) + "%";
        float count = total / (1024 * 1024);
        String countSize = df.format(count) + "M";

        float currentCount = progress / (1024);
        String currentCountSize = currentCount + "";
        // The cast truncates while df rounds, so a ratio of 0.99999 shows "100%" as text but 99 on
        // the bar.
        mProgressBar.setProgress((int) (progress / total * 100));
        current_percent_tv.setText(current_percent);
        file_count_size_tv.setText(countSize);
        current_file_count_size_tv.setText(currentCountSize);

    }

    /**
     * Replaces only the title; the numbers keep their last values.
     */
    public void setProgressText(String txt) {
        show_title_tv.setText(txt);
    }

    /**
     * Same derivation as setProgress, with the picture-upload title.
     */
    public void setImageProcress(float total, float progress) {
        show_title_tv.setText(R.string.uploading_picture);
        float curentPro = progress / total;
        String current_percent = df.format(curentPro * 100) + "%";
        float count = total / (1024 * 1024);
        String countSize = df.format(count) + "M";

        float currentCount = progress / (1024);
        String currentCountSize = currentCount + "";
        mProgressBar.setProgress((int) (progress / total * 100));
        current_percent_tv.setText(current_percent);
        file_count_size_tv.setText(countSize);
        current_file_count_size_tv.setText(currentCountSize);

    }

    /**
     * Same derivation again, with a title given by the caller.
     */
    public void setImagesProcress(float total, float progress, String showMsg) {
        show_title_tv.setText(showMsg);
        float curentPro = progress / total;
        String current_percent = df.format(curentPro * 100) + "%";
        float count = total / (1024 * 1024);
        String countSize = df.format(count) + "M";

        float currentCount = progress / (1024);
        String currentCountSize = currentCount + "";
        mProgressBar.setProgress((int) (progress / total * 100));
        current_percent_tv.setText(current_percent);
        file_count_size_tv.setText(countSize);
        current_file_count_size_tv.setText(currentCountSize);

    }
}
