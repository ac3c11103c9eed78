// Stand-in for the UpdateAppUtils library: shows the update dialog from the caller's layout on the top activity (no download).
package update;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;

import listener.OnInitUiListener;
import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {
    private UiConfig uiConfig;
    private UpdateConfig updateConfig = new UpdateConfig();
    private String apkUrl;
    private String title;
    private String content;
    private OnInitUiListener onInitUiListener;

    public static UpdateAppUtils getInstance() {
        return new UpdateAppUtils();
    }

    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.content = content;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    public UpdateAppUtils setOnInitUiListener(OnInitUiListener listener) {
        this.onInitUiListener = listener;
        return this;
    }

    public void update() {
        Activity activity = ActivityUtils.getTopActivity();
        View view = LayoutInflater.from(activity).inflate(uiConfig.customLayoutId, null);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setCancelable(!updateConfig.force);
        setText(view, "tv_update_title", title);
        setText(view, "tv_update_content", content);
        View sure = find(view, "btn_update_sure");
        // In this stub the update button only closes the dialog and apkUrl is stored but never
        // read, whereas the UpdateAppUtils library starts downloading the APK from that URL when
        // the update button is pressed.
        if (sure != null) sure.setOnClickListener(v -> dialog.dismiss());
        View cancel = find(view, "btn_update_cancel");
        if (cancel != null) cancel.setVisibility(updateConfig.force ? View.GONE : View.VISIBLE);
        if (cancel != null) cancel.setOnClickListener(v -> dialog.dismiss());
        if (onInitUiListener != null) onInitUiListener.onInit(view, updateConfig, uiConfig);
        dialog.show();
    }

    private static View find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    private static void setText(View root, String idName, String text) {
        View v = find(root, idName);
        if (v instanceof TextView) ((TextView) v).setText(text);
    }
}
