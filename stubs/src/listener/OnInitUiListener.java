// Stand-in for UpdateAppUtils' OnInitUiListener: lets the caller fill in its custom update layout.
package listener;

import android.view.View;

import model.UiConfig;
import model.UpdateConfig;

public interface OnInitUiListener {
    void onInit(View view, UpdateConfig updateConfig, UiConfig uiConfig);
}
