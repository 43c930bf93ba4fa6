// Stand-in for the JPush SDK's custom message, so the project's code runs without the push
// service; see README. The app only logs it, so it has no members of its own.
package cn.jpush.android.api;

public class CustomMessage {
}
