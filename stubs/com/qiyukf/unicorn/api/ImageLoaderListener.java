// Stand-in for the QiYu customer-service SDK's image-load listener, so the project's code runs
// without the QiYu SDK; see README. The app never calls it, so it has no members of its own.
package com.qiyukf.unicorn.api;

public interface ImageLoaderListener {
}
