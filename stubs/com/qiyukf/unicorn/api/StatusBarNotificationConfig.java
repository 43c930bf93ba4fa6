// Stand-in for the QiYu customer-service SDK's notification settings, so the project's code runs
// without the QiYu SDK; see README. The app sets none of them, so it has no members of its own.
package com.qiyukf.unicorn.api;

public class StatusBarNotificationConfig {
}
