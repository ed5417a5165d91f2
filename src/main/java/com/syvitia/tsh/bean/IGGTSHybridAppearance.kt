/*
 * Holds optional appearance settings: back and close icon resource ids, plus header background
 * color.
 */
package com.syvitia.tsh.bean

class IGGTSHybridAppearance {
    /**
     * 返回箭头图标
     */
    var backBtnIcon:Int? = null
    /**
     * 关闭按钮图标
     */
    var exitBtnIcon:Int? = null
    /**
     * 顶部导航栏背景色
     */
    var headerBackgroundColor:String? = null
}
