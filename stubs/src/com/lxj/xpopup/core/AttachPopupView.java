// Stand-in for XPopup's AttachPopupView: a popup shown next to its anchor view.
package com.lxj.xpopup.core;

import android.content.Context;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }
}
