// Stand-in for the QiYu customer-service SDK's options, so the project's code runs without the
// QiYu SDK; see README.
package com.qiyukf.unicorn.api;

public class YSFOptions {

    public StatusBarNotificationConfig statusBarNotificationConfig;
}
