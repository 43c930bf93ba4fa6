// Stand-in for the QiYu customer-service SDK's user info, so the project's code runs without the
// QiYu SDK; see README.
package com.qiyukf.unicorn.api;

/**
 * The user shown to the agent: the id, and data, a JSON array of key/label/value objects.
 */
public class YSFUserInfo {

    public String userId;
    public String data;
}
