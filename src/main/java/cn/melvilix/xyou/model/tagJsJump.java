/*
 * Pairs a jump type code with the page action data it applies to.
 */
package cn.melvilix.xyou.model;

/**
 * JS跳转相关
 */
public class tagJsJump
{
    public int       type;     // 跳转类型
    public tagJsAction data;
}
