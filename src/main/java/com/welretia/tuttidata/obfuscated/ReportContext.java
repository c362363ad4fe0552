/*
 * A mutable holder for the four shared report fields. TuttiData sets them in init and login and
 * reads them for every report and sign.
 */
package com.welretia.tuttidata.obfuscated;

/**
 * 上报的公共信息：应用与用户，HttpUtil.buildSign 据此签名
 */
public class ReportContext {
    public AppInfo appInfo = new AppInfo();
    public UserInfo userInfo = new UserInfo();

    public static class AppInfo {
        public String appId;
        public String channelId;
    }

    public static class UserInfo {
        public String userId;
        public String accountType;
    }
}
