// Stand-in for the iQiyi QiLin SDK's parameters, so the project's code runs without the QiLin
// SDK; see README.
package com.iqiyi.qilin.trans;

public class TransParam {

    /**
     * How much the SDK logs.
     */
    public enum LogLevel {
        LOG_NONE
    }
}
