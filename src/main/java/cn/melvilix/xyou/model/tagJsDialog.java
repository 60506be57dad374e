/*
 * Plain data holder for a dialog: text, layout and type values, and left, right and single
 * buttons, each with a label, background, callback and optional jump.
 */
package cn.melvilix.xyou.model;

public class tagJsDialog
{
    public String title;
    public String content;
    public int backEnable;
    public int contentGravity;
    public int type;
    public DialogBtn leftBtn;
    public DialogBtn rightBtn;
    public DialogBtn oneBtn;


    public static class DialogBtn
    {
        public String btnText;
        public int btnBg;
        public String callback;
        public tagJsJump btnAction;
    }
}
