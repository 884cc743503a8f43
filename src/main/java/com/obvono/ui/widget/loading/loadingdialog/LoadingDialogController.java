package com.obvono.ui.widget.loading.loadingdialog;

/**
 * 加载的接口
 */
public interface LoadingDialogController {

    /**
     * 展示加载框
     */
    void show();

    /**
     * 加载框消失
     */
    void dismiss();

}
