package com.lanrilia.traffic;

/**
 * The steps every screen runs when it is created.
 */
public interface Basics {
    //初始化控件
    void initView();

    //调整界面
    void AdjustmentUI();

    //设置点击事件
    void setClick();

    //请求数据
    void requestData();
}
