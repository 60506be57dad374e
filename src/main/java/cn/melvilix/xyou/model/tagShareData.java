/*
 * Plain data holder for share content: title, description, icon, link and id.
 */
package cn.melvilix.xyou.model;

public class tagShareData
{
    public String title;
    public String desc;
    public String icon;        // 小图标地址
    public String url;         // 分享地址
    public String id;
}
