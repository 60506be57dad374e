/*
 * Wraps a list of welcome-page configurations reused from tagLoginInfor.
 */
package cn.melvilix.xyou.model;

import java.util.List;

public class tagWelcomeData
{
    public List<tagLoginInfor.WelcomeConfig> welcomeCfgList;
}
