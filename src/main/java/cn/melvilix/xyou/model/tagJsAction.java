/*
 * Plain data holder for a page navigation request: target address, title, bar and back behaviour
 * flags, and an optional top-right button whose action is a nested jump.
 */
package cn.melvilix.xyou.model;

public class tagJsAction
{
    public String     title;              // 新页面标题
    public String     url;                 // 新页面地址
    public int        refreshFlag;           // 是否需要刷新
    public int        noTitleBar;            // 是否隐藏标题栏
    public int        isCloseSelf;           // 跳转之后是否关闭自身
    public int        unableBack;            // 不可返回
    public String     rightTopBtnText;        // 右上角按钮文本
    public tagJsJump  rightTopBtn;            // 右上角按钮行为
    public int        titleBgColor;
}
