package com.v.common.ui.dialog.base;

/**
 * 绑定弹窗布局里的控件。A Java interface, so implementations may declare either nullability.
 */
public interface ViewConvertListener {
    void convertView(ViewHolder holder, BaseDialog dialog);
}
